// Stand-in for the Firebase Storage SDK's UploadTask: copies a file into the local storage folder in chunks.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class UploadTask {
    private static final int CHUNK = 8 * 1024;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<TaskSnapshot> progress = new ArrayList<>();
    private final List<OnProgressListener<TaskSnapshot>> progressListeners = new ArrayList<>();
    private final List<OnSuccessListener<TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private Exception error;
    private boolean delivered;

    /** Copies at once; events reach the listeners added by then in one later pass on the main Looper. */
    UploadTask(FirebaseStorage storage, Uri uri, File target) {
        try {
            byte[] bytes = read(storage, uri);
            File dir = target.getAbsoluteFile().getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            File tmp = File.createTempFile(".upload", null, dir);
            try {
                try (OutputStream out = new FileOutputStream(tmp)) {
                    int done = 0;
                    // Progress is recorded for each 8 KiB chunk of a copy of the whole file held
                    // in memory, while the real SDK reports as bytes go over the network.
                    do {
                        int n = Math.min(CHUNK, bytes.length - done);
                        out.write(bytes, done, n);
                        done += n;
                        progress.add(new TaskSnapshot(done, bytes.length));
                    } while (done < bytes.length);
                }
                Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                tmp.delete();
                throw e;
            }
        } catch (Exception e) {
            // Failure listeners get this exception as thrown, such as an IOException or
            // IllegalStateException, not the StorageException that the real SDK reports.
            error = e;
        }
        main.post(this::deliver);
    }

    private static byte[] read(FirebaseStorage storage, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            try (InputStream in = new FileInputStream(uri.getPath())) {
                return in.readAllBytes();
            }
        }
        Context context = storage.application();
        if (context == null) throw new IllegalStateException("No application Context to read " + uri);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new FileNotFoundException("Cannot open " + uri);
            return in.readAllBytes();
        }
    }

    private void deliver() {
        List<OnProgressListener<TaskSnapshot>> onProgress;
        List<OnSuccessListener<TaskSnapshot>> onSuccess;
        List<OnFailureListener> onFailure;
        synchronized (this) {
            delivered = true;
            onProgress = new ArrayList<>(progressListeners);
            onSuccess = new ArrayList<>(successListeners);
            onFailure = new ArrayList<>(failureListeners);
        }
        for (TaskSnapshot s : progress) for (OnProgressListener<TaskSnapshot> l : onProgress) l.onProgress(s);
        if (error == null) for (OnSuccessListener<TaskSnapshot> l : onSuccess) l.onSuccess(last());
        else for (OnFailureListener l : onFailure) l.onFailure(error);
    }

    private TaskSnapshot last() {
        return progress.get(progress.size() - 1);
    }

    public synchronized UploadTask addOnProgressListener(OnProgressListener<TaskSnapshot> listener) {
        if (!delivered) progressListeners.add(listener);
        else for (TaskSnapshot s : progress) main.post(() -> listener.onProgress(s));
        return this;
    }

    public synchronized UploadTask addOnSuccessListener(OnSuccessListener<TaskSnapshot> listener) {
        if (!delivered) successListeners.add(listener);
        else if (error == null) main.post(() -> listener.onSuccess(last()));
        return this;
    }

    public synchronized UploadTask addOnFailureListener(OnFailureListener listener) {
        if (!delivered) failureListeners.add(listener);
        else if (error != null) main.post(() -> listener.onFailure(error));
        return this;
    }

    public static class TaskSnapshot {
        private final long transferred;
        private final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }
}
