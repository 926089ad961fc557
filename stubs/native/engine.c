/* Stand-in for the map engine's native libraries (see build.sh). */
#include <jni.h>
