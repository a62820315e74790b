/*
 * Checks the pure helpers of Despublicacao with plain JUnit and no Android runtime: which removed
 * ids still need a notice, which argument tuples count as replaced, and how a notice key is built.
 */
package com.talrator.filmesacessiveis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.Test;

public class DespublicacaoTest {
    @Test
    public void listaSoOsNovosNaoAvisados() {
        // Of a, b, c and d, the ids a and b appear in the two excluded sets, which leaves c and d
        // in the insertion order the LinkedHashSet keeps.
        assertEquals(Arrays.asList("c", "d"), Despublicacao.removidosNaoAvisados(
                new LinkedHashSet<String>(Arrays.asList("a", "b", "c", "d")),
                Collections.singleton("a"), Collections.singleton("b")));
    }

    @Test
    public void substituidoPorQualquerSinal() {
        assertTrue(Despublicacao.substituido(2, 3, null, null, 0, 0));
        assertTrue(Despublicacao.substituido(3, 3, "x", "y", 0, 0));
        assertTrue(Despublicacao.substituido(3, 3, "x", "x", 3, 6));
    }

    @Test
    public void naoSubstituidoSemSinal() {
        assertFalse(Despublicacao.substituido(0, 5, "x", "", 0, 6));
        assertFalse(Despublicacao.substituido(3, 3, "x", "x", 3, 5));
    }

    @Test
    public void chaveDoAviso() {
        // The key joins id, state and number with a pipe, and a null state becomes despublicado.
        assertEquals("f1|publico|7", Despublicacao.chaveAviso("f1", "publico", 7));
        assertEquals("f1|despublicado|30", Despublicacao.chaveAviso("f1", null, 30));
    }
}
