/*
 * Checks that QRCodeDecoder.syncDecodeQRCode reads a QR code back from an image file path: a code
 * drawn from a ZXing BitMatrix gives back its text, and an all-white picture gives null. NATIVE
 * graphics mode gives Robolectric real bitmap pixels and PNG encoding, which writing and decoding
 * the files need.
 */
package weaver.fw.com.scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeDecoderTest {

    @Test
    public void readsTheCodeOfAPictureFileAndNothingFromAPlainOne() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("https://example.org/card?id=42", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap code = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Each set module of the matrix becomes a black pixel and each clear one white;
                // 300x300 matches the size asked of the encoder.
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        assertEquals("https://example.org/card?id=42", QRCodeDecoder.syncDecodeQRCode(save(code, new File(dir, "code.png"))));

        Bitmap plain = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.WHITE);
        assertNull(QRCodeDecoder.syncDecodeQRCode(save(plain, new File(dir, "plain.png"))));
    }

    private static String save(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoder reads exactly the pixels set above; for PNG the
            // quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
