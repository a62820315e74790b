/*
 * Stateless rules over inventory snapshots: which current items are new and not yet notified, when
 * an item counts as replaced, and the key a notice is recorded under.
 */
package com.talrator.filmesacessiveis;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Regras puras de inventário agregado. */
public final class Despublicacao {

    private Despublicacao() {}

    /**
     * Returns items of atuais found in neither anteriores nor jaAvisados, in the iteration order
     * of atuais.
     */
    public static List<String> removidosNaoAvisados(Set<String> atuais,
            Set<String> anteriores, Set<String> jaAvisados) {
        List<String> novos = new ArrayList<String>();
        for (String item : atuais) {
            if (!anteriores.contains(item) && !jaAvisados.contains(item)) novos.add(item);
        }
        return novos;
    }

    /**
     * True on any sign: a count that grew from a nonzero value, two nonempty ids that differ, or
     * positive track counts differing by more than 2, e.g. 3 to 6.
     */
    public static boolean substituido(int antes, int depois,
            String idAntes, String idDepois,
            int trilhasAntes, int trilhasDepois) {
        if (depois > antes && antes > 0) return true;
        if (idAntes != null && idDepois != null && !idAntes.isEmpty()
                && !idDepois.isEmpty() && !idAntes.equals(idDepois)) return true;
        return trilhasAntes > 0 && trilhasDepois > 0
                && Math.abs(trilhasDepois - trilhasAntes) > 2;
    }

    public static String chaveAviso(String id, String visibilidade, int retencao) {
        // A null visibility is keyed as despublicado rather than null.
        String visivel = visibilidade == null ? "despublicado" : visibilidade;
        return id + "|" + visivel + "|" + retencao;
    }
}
