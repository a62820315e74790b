/*
 * Handles the status broadcast from a PackageInstaller session. When the user must confirm, it
 * starts the system confirmation screen and returns. For any other status it builds a Portuguese
 * result message, saves it in the "filmes" preferences under "resultadoInstalacao", and posts it
 * as a notification on the "atualizacao" channel.
 */
package com.talrator.filmesacessiveis;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;

public class ReceptorInstalacao extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing status defaults to STATUS_FAILURE, so an intent without it is reported as a
        // failed update.
        int status = intent.getIntExtra(
                PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_FAILURE
        );

        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirmacao = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirmacao != null) {
                // NEW_TASK is required because the activity is started from a receiver context
                // rather than an activity.
                confirmacao.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirmacao);
            }
            // In this case nothing is saved and no notification is posted.
            return;
        }

        String resultado;
        if (status == PackageInstaller.STATUS_SUCCESS) {
            resultado = "Aplicativo atualizado com sucesso. Bem-vindo à nova versão do Audiocine.";
        } else {
            String mensagem = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
            // A null or empty installer message drops the ": ..." part, giving "...não foi
            // concluída. Você continua na versão anterior...".
            resultado = "A instalação da atualização não foi concluída"
                    + (mensagem == null || mensagem.isEmpty() ? "" : ": " + mensagem)
                    + ". Você continua na versão anterior e pode tentar de novo em Buscar atualização do aplicativo.";
        }

        SharedPreferences prefs = context.getSharedPreferences("filmes", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs.edit().putString("resultadoInstalacao", resultado).apply();

        NotificationManager gerenciador =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (gerenciador == null) return;

        String canal = "atualizacao";
        // Creating a channel whose id already exists does not fail, so this can run on every
        // broadcast.
        NotificationChannel channel = new NotificationChannel(
                canal,
                "Atualização do aplicativo",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        gerenciador.createNotificationChannel(channel);

        Notification.Builder builder = new Notification.Builder(context, canal);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("Audiocine")
                .setContentText(resultado)
                .setStyle(new Notification.BigTextStyle().bigText(resultado))
                .setAutoCancel(true);
        // The fixed id 43 makes each new result replace the previous notification instead of
        // adding another.
        gerenciador.notify(43, builder.build());
    }
}
