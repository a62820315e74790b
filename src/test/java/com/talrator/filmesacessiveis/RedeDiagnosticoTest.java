/*
 * Pins RedeDiagnostico.classificar to four flag and count combinations. With both booleans false,
 * a count of 1 means no internet and 0 means a connection failure.
 */
package com.talrator.filmesacessiveis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RedeDiagnosticoTest {
    @Test
    public void classificaCadaCaso() {
        assertEquals(RedeDiagnostico.ERRO_SERVIDOR, RedeDiagnostico.classificar(false, true, 2));
        assertEquals(RedeDiagnostico.SEM_INTERNET, RedeDiagnostico.classificar(false, false, 1));
        assertEquals(RedeDiagnostico.FALHA_CONEXAO, RedeDiagnostico.classificar(false, false, 0));
        assertEquals(RedeDiagnostico.FALHA_CONEXAO, RedeDiagnostico.classificar(true, false, 2));
    }
}
