#!/bin/bash
# Stand-in for the map engine's native libraries: builds stubs/native/*.c with gcc against the
# JDK's JNI headers into each library name that AbsNaviApplication loads. Usage: build.sh <outdir>
set -e
out=$1; here=$(dirname "$0")
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
gcc -shared -fPIC -O1 -I"$jh/include" -I"$jh/include/linux" "$here"/*.c -o "$out/libnavione.so"
for n in hmi_opengl_android cldbase hmi_package_android hmi_frame_android hmi_facade_android kclan_jni navicm_misc_v1.0; do
  cp "$out/libnavione.so" "$out/lib$n.so"
done
