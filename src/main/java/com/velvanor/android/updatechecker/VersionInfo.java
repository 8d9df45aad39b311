// placeholder until update lands
package com.velvanor.android.updatechecker;

public interface VersionInfo {
}
