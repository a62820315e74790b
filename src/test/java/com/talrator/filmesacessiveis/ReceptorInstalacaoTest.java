/*
 * Drives ReceptorInstalacao with PackageInstaller status broadcasts and checks what it leaves
 * behind. That is the text saved under resultadoInstalacao in the filmes preferences, and
 * notification 43 on the atualizacao channel, which must carry the same text. A failure text is
 * FALHA, then an optional colon and the installer message, then ANTERIOR. A pending user action
 * instead starts the confirmation screen and leaves no trace.
 */
package com.talrator.filmesacessiveis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceptorInstalacaoTest {
    private static final String FALHA = "A instalação da atualização não foi concluída";
    private static final String ANTERIOR =
            ". Você continua na versão anterior e pode tentar de novo em Buscar atualização do aplicativo.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificacoes = app.getSystemService(NotificationManager.class);

    /**
     * Broadcast delivery is queued on the main looper, so it must be idled before any assertion
     * can see the receiver's effects.
     */
    private void enviar(Intent extras) {
        app.sendBroadcast(new Intent(app, ReceptorInstalacao.class).putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent status(int status) {
        return new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status);
    }

    private String salvo() {
        return app.getSharedPreferences("filmes", Context.MODE_PRIVATE).getString("resultadoInstalacao", null);
    }

    private void confereResultado(String esperado) {
        assertEquals(esperado, salvo());
        Notification aviso = shadowOf(notificacoes).getNotification(43);
        assertEquals("atualizacao", aviso.getChannelId());
        assertEquals(esperado, aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void informaSucesso() {
        enviar(status(PackageInstaller.STATUS_SUCCESS));
        confereResultado("Aplicativo atualizado com sucesso. Bem-vindo à nova versão do Audiocine.");
    }

    @Test
    public void informaFalhaComESemMensagem() {
        enviar(status(PackageInstaller.STATUS_FAILURE)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "espaço insuficiente"));
        confereResultado(FALHA + ": espaço insuficiente" + ANTERIOR);
        enviar(status(PackageInstaller.STATUS_FAILURE_ABORTED));
        confereResultado(FALHA + ANTERIOR);
        // Clearing the stored result first means the check after the empty Intent passes only if
        // that broadcast wrote the text itself. Without this, the previous identical failure text
        // would still be there and the check would pass regardless.
        app.getSharedPreferences("filmes", Context.MODE_PRIVATE).edit().clear().commit();
        // With no status extra at all, the receiver is expected to report the generic failure
        // without a message.
        enviar(new Intent());
        confereResultado(FALHA + ANTERIOR);
    }

    @Test
    public void confirmacaoDoUsuarioAbreATelaENadaSalva() {
        Intent confirmacao = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        enviar(status(PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirmacao));
        Intent aberta = shadowOf(app).getNextStartedActivity();
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", aberta.getAction());
        // NEW_TASK is required because the activity is started from a receiver's context rather
        // than from an activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, aberta.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNull(salvo());
        assertFalse(shadowOf(notificacoes).getAllNotifications().iterator().hasNext());
    }
}
