// Stand-in for the signing library's HTTP client (package sdk.net.http): only the members this program calls.
// Requests run on OkHttp; this type saves a downloaded body to a file and reports progress.
package sdk.net.http.client.request.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.ResponseBody;

/**
 * Receives a download: the body is written to destFileDir/destFileName, or to destFileDir itself
 * when no name is given (to the last part of the URL inside it when it is a directory); progress
 * is reported from 0 to 100, then the file or the failure.
 */
public abstract class FileDownloadCallback {

    private final String destFileDir;
    private final String destFileName;

    public FileDownloadCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(File response);

    public abstract void onProgress(float progress);

    /**
     * Writes the body of a response for url to the destination file and returns it.
     */
    public File saveFile(String url, ResponseBody body) throws IOException {
        File file;
        if (destFileName == null || destFileName.length() == 0) {
            File dest = new File(destFileDir);
            if (dest.isDirectory()) {
                String path = url;
                int query = path.indexOf('?');
                if (query >= 0) {
                    path = path.substring(0, query);
                }
                file = new File(dest, path.substring(path.lastIndexOf('/') + 1));
            } else {
                // destFileDir names the file itself
                file = dest;
            }
        } else {
            file = new File(destFileDir, destFileName);
        }
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        long total = body.contentLength();
        long done = 0;
        InputStream in = body.byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    onProgress(done * 100f / total);
                }
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        return file;
    }
}
