// Stand-in for the Qiniu cloud storage SDK (not the real one): upload options (the callers pass none).
package com.qiniu.android.storage;

public final class UploadOptions {
}
