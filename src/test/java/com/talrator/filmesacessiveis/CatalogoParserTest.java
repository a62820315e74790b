package com.talrator.filmesacessiveis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CatalogoParserTest {
    private static final String CATALOGO = "{\"filmes\":[{\"id\":\"1\",\"titulo\":\"Central do Brasil\"}]}";
    private static final String BASE = "https://cine.example/filmes/";

    @Test
    public void encontraOCatalogoNaPagina() {
        String pagina = "<html><script id=\"catalogo-filmes\" type=\"application/json\">\n"
                + CATALOGO + "\n</script></html>";
        assertEquals(CATALOGO, CatalogoParser.extrairCatalogo(pagina));
    }

    @Test
    public void decodificaAteTresCamadas() {
        String unicode = CATALOGO.replace("\"", "\\u0022");
        assertEquals(CATALOGO, CatalogoParser.extrairCatalogo("var c = '" + unicode + "';"));
        // &amp;quot; needs two passes: first to &quot;, then to a quote.
        String entidades = CATALOGO.replace("\"", "&amp;quot;");
        assertEquals(CATALOGO, CatalogoParser.extrairCatalogo("<div data-c=\"" + entidades + "\"></div>"));
        // An entity beyond int stays as written and the catalogue is still found.
        assertEquals(CATALOGO, CatalogoParser.extrairCatalogo("<p>&#99999999999;</p> " + CATALOGO));
    }

    @Test
    public void scriptDoCatalogoVenceObjetoSolto() {
        String solto = "{\"filmes\":[{\"id\":\"9\",\"titulo\":\"Solto\"}]}";
        String pagina = "<script>var x = " + solto + ";</script>"
                + "<script id=\"catalogo-filmes\">" + CATALOGO + "</script>";
        assertEquals(CATALOGO, CatalogoParser.extrairCatalogo(pagina));
    }

    @Test
    public void filmesNaRaizVenceFilmesAninhado() {
        String aninhado = "{\"id\":\"c\",\"titulo\":\"Acervo\",\"dados\":{\"filmes\":[\"a\"]}}";
        assertEquals(CATALOGO, CatalogoParser.extrairCatalogo(aninhado + " " + CATALOGO));
        assertEquals(aninhado, CatalogoParser.extrairCatalogo("x = " + aninhado + ";"));
    }

    @Test
    public void recusaCatalogoInvalidoOuAusente() {
        assertNull(CatalogoParser.extrairCatalogo("{\"filmes\":[{\"id\":\"${id}\",\"titulo\":\"x\"}]}"));
        assertNull(CatalogoParser.extrairCatalogo("{\"filmes\":{\"id\":\"1\",\"titulo\":\"x\"}}"));
        assertNull(CatalogoParser.extrairCatalogo(null));
        assertNull(CatalogoParser.extrairCatalogo(""));
        assertNull(CatalogoParser.extrairCatalogo("<html><p>sem catálogo</p></html>"));
    }

    @Test
    public void ordenaLinksPorPontuacao() {
        String html = "<script src=\"/static/vendor.js\"></script>"
                + "<a href=\"ajuda.html\">ajuda</a>"
                + "<script>fetch('/api/catalogo')</script>";
        assertEquals(Arrays.asList(
                "https://cine.example/api/catalogo",
                "https://cine.example/filmes/ajuda.html",
                "https://cine.example/static/vendor.js"), CatalogoParser.extrairLinks(html, BASE));
        assertEquals(190, CatalogoParser.pontuarLink("https://cine.example/api/catalogo"));
    }

    @Test
    public void descartaLinksRecusadosERepetidos() {
        String html = "<a href=\"http://cine.example/catalogo.json\"></a>"
                + "<img src=\"https://cine.example/capa.png\">"
                + "<a href=\"https://cine.example/${id}.json\"></a>"
                + "<img src=\"data:image/png;base64,AAAA\">"
                + "<a href=\"mailto:contato@cine.example\"></a>"
                + "<a href=\"javascript:void(0)\"></a>"
                + "<a href=\"https://cine.example/catalogo.json\"></a> https://cine.example/catalogo.json";
        assertEquals(Arrays.asList("https://cine.example/catalogo.json"),
                CatalogoParser.extrairLinks(html, BASE));
    }

    @Test
    public void devolveNoMaximoTrintaLinks() {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < 40; i++) html.append("<a href=\"pagina").append(i).append(".html\"></a>");
        List<String> links = CatalogoParser.extrairLinks(html.toString(), BASE);
        assertEquals(30, links.size());
        assertEquals("https://cine.example/filmes/pagina0.html", links.get(0));
    }
}
