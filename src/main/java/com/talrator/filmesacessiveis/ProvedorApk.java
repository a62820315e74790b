/*
 * Serves update APK files from the app's cache directory to other apps, read-only. openFile and
 * query both resolve the URI through arquivoDaUri, so they accept the same names and reject the
 * same ones. insert, delete and update change nothing.
 */
package com.talrator.filmesacessiveis;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

public class ProvedorApk extends ContentProvider {
    static final String AUTORIDADE = "com.talrator.filmesacessiveis.apk";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String modo) throws FileNotFoundException {
        // The mode argument is ignored, so the file is opened read-only every time. A rejected or
        // absent name reaches the caller as FileNotFoundException.
        return ParcelFileDescriptor.open(arquivoDaUri(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] colunas, String selecao, String[] argumentos, String ordem) {
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // The projection, selection and order arguments are ignored. If the name is rejected or
        // the file is missing, the cursor is returned with no rows instead of throwing.
        try {
            File arquivo = arquivoDaUri(uri);
            cursor.addRow(new Object[]{arquivo.getName(), arquivo.length()});
        } catch (FileNotFoundException ignored) {
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selecao, String[] argumentos) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selecao, String[] argumentos) {
        return 0;
    }

    private File arquivoDaUri(Uri uri) throws FileNotFoundException {
        String nome = uri.getLastPathSegment();
        // For example, "atualizacao-2.apk" passes, while "atualizacao-..apk" fails on "..", and
        // "filme.apk" fails on the prefix.
        if (nome == null || !nome.startsWith("atualizacao-") || !nome.endsWith(".apk")
                || nome.contains("/") || nome.contains("..")) {
            throw new FileNotFoundException("arquivo não permitido");
        }

        File arquivo = new File(getContext().getCacheDir(), nome);
        // Rejects directories as well as absent paths.
        if (!arquivo.isFile()) throw new FileNotFoundException("atualização não encontrada");
        return arquivo;
    }
}
