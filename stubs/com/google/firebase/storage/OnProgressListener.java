// Stand-in for the Firebase Storage SDK's OnProgressListener: told of each chunk an upload has copied.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
