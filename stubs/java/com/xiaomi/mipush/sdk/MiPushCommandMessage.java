// Stand-in for the Xiaomi push SDK: the result of a push command (none is ever sent).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushCommandMessage implements Serializable {
}
