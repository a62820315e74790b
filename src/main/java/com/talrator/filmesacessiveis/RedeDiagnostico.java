/*
 * Turns the outcome of a network check into one of three fixed Portuguese labels.
 */
package com.talrator.filmesacessiveis;

public final class RedeDiagnostico {
    public static final String SEM_INTERNET = "sem internet";
    public static final String FALHA_CONEXAO = "falha de conexão";
    public static final String ERRO_SERVIDOR = "erro do servidor";

    private RedeDiagnostico() {}

    public static String classificar(boolean internetOk, boolean servidorRespondeu, int validacoesPositivas) {
        // Any server response wins. For example, (true, true, 0) gives ERRO_SERVIDOR.
        if (servidorRespondeu) return ERRO_SERVIDOR;
        // (false, false, 0) falls through to FALHA_CONEXAO.
        if (!internetOk && validacoesPositivas > 0) return SEM_INTERNET;
        return FALHA_CONEXAO;
    }
}
