/*
 * The app's start in its host: Robolectric creates the app, its provider and its receiver from the
 * manifest. This example plays the other apps' part only: one reads an update through the content
 * URI, the system installer sends the receiver its status. Run it as the README says.
 */
package com.talrator.filmesacessiveis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExemploHospedeiro {
    @Test
    public void executar() throws Exception {
        // Writes two fake updates into the cache directory the provider serves from:
        // atualizacao-1.apk with 1000 zero bytes and atualizacao-2.apk with 2000.
        Application app = RuntimeEnvironment.getApplication();
        for (int n = 1; n <= 2; n++) {
            try (FileOutputStream saida = new FileOutputStream(new File(app.getCacheDir(), "atualizacao-" + n + ".apk"))) {
                saida.write(new byte[1000 * n]);
            }
        }

        ContentResolver resolver = app.getContentResolver();
        // Only the second file is requested, so the row and the byte count printed below should
        // both show 2000.
        Uri uri = Uri.parse("content://com.talrator.filmesacessiveis.apk/atualizacao-2.apk");
        // The cursor carries the file name in column 0 and its size in column 1, as
        // ProvedorApkTest asserts.
        try (Cursor linha = resolver.query(uri, null, null, null, null)) {
            while (linha.moveToNext()) System.out.println("linha: " + linha.getString(0) + ", " + linha.getLong(1) + " bytes");
        }
        try (ParcelFileDescriptor arquivo = resolver.openFileDescriptor(uri, "r")) {
            byte[] bytes = new FileInputStream(arquivo.getFileDescriptor()).readAllBytes();
            System.out.println("lidos: " + bytes.length + " bytes");
        }
        System.out.println("tipo: " + resolver.getType(uri));

        NotificationManager notificacoes = app.getSystemService(NotificationManager.class);
        // One success and one failure with an installer message. The receiver's text for each is
        // printed in turn, and the second overwrites the first under the same preference key and
        // notification id.
        Intent[] status = {
                new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS),
                new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                        .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "espaço insuficiente")};
        for (Intent extras : status) {
            app.sendBroadcast(new Intent(app, ReceptorInstalacao.class).putExtras(extras));
            // sendBroadcast only queues delivery on the main looper. Idling the looper runs the
            // receiver before the preference and notification are read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("resultadoInstalacao: " + app.getSharedPreferences("filmes", Context.MODE_PRIVATE)
                    .getString("resultadoInstalacao", null));
            // Id 43 is where the receiver posts its result notification.
            Notification aviso = shadowOf(notificacoes).getNotification(43);
            System.out.println("notificação: " + aviso.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
