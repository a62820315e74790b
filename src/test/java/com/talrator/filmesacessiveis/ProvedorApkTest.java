/*
 * Exercises the app's content provider for update packages through a ContentResolver under
 * Robolectric. Files are written straight into the cache directory and then looked up by content
 * URI. A valid name yields one row, a readable descriptor and the package MIME type. Each refused
 * name yields an empty cursor and a FileNotFoundException.
 */
package com.talrator.filmesacessiveis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvedorApkTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Every created file holds 5 bytes, so a served file reports size 5 in both the cursor and the
     * descriptor.
     */
    private Uri criar(String nome) throws IOException {
        try (FileOutputStream saida = new FileOutputStream(new File(app.getCacheDir(), nome))) {
            saida.write(new byte[]{1, 2, 3, 4, 5});
        }
        return uri(nome);
    }

    private static Uri uri(String nome) {
        return Uri.parse("content://com.talrator.filmesacessiveis.apk/" + nome);
    }

    @Test
    public void serveAtualizacaoDoCache() throws Exception {
        Uri uri = criar("atualizacao-2.apk");
        try (Cursor linha = resolver.query(uri, null, null, null, null)) {
            assertEquals(1, linha.getCount());
            linha.moveToFirst();
            assertEquals("atualizacao-2.apk", linha.getString(0));
            assertEquals(5, linha.getLong(1));
        }
        try (ParcelFileDescriptor arquivo = resolver.openFileDescriptor(uri, "r")) {
            assertEquals(5, arquivo.getStatSize());
        }
        assertEquals("application/vnd.android.package-archive", resolver.getType(uri));
    }

    @Test
    public void recusaNomesArquivosAusentesEPastas() throws Exception {
        // A directory with an update-style name, to check that a folder is not served as a file.
        new File(app.getCacheDir(), "atualizacao-d.apk").mkdirs();
        // Covers a name without the update prefix, one with dots, a wrong extension, a file never
        // written and the directory above. The first three exist on disk, so only their names can
        // cause the refusal.
        Uri[] recusados = {criar("filme.apk"), criar("atualizacao-..apk"), criar("atualizacao-1.zip"),
                uri("atualizacao-3.apk"), uri("atualizacao-d.apk")};
        for (Uri uri : recusados) {
            try (Cursor linha = resolver.query(uri, null, null, null, null)) {
                assertEquals(uri.toString(), 0, linha.getCount());
            }
            // Opening must throw rather than return a descriptor; reaching fail means the URI was
            // served.
            try {
                resolver.openFileDescriptor(uri, "r").close();
                fail(uri.toString());
            } catch (FileNotFoundException esperado) {
            }
        }
    }
}
