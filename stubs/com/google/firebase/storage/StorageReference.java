// Stand-in for the Firebase Storage SDK's StorageReference: a path to a file in the local storage folder.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String name : pathString.split("/")) {
            if (name.isEmpty()) continue;
            joined.append(joined.length() == 0 ? "" : "/").append(name);
        }
        return new StorageReference(storage, joined.toString());
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(storage, uri, file());
    }

    public Task<Uri> getDownloadUrl() {
        File f = file();
        // This gives a file: Uri of the local copy, where the real SDK gives an https download
        // URL.
        return f.isFile() ? Tasks.forResult(Uri.fromFile(f)) : Tasks.forException(new Exception("Object does not exist at location."));
    }

    private File file() {
        return new File(storage.folder(), path);
    }
}
