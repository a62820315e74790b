/*
 * Finds a movie catalog inside a fetched payload and gathers ranked HTTPS links where it might be
 * found instead. extrairCatalogo builds up to four decoded variants of the input with
 * decodificarUmaCamada. It tries script blocks marked catalogo-filmes first, then balanced brace
 * objects around a "filmes" key, keeping only those catalogoEstruturalValido accepts. extrairLinks
 * collects URLs from four kinds of matches, filters and resolves each through adicionarLink, and
 * orders them with pontuarLink. No mutable state is kept; the two compiled patterns are shared
 * read-only.
 */
package com.talrator.filmesacessiveis;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Localização determinística da origem do catálogo: o manifesto deve conter
 * estruturalmente a coleção {@code filmes} com registros identificáveis.
 */
public final class CatalogoParser {

    private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
    /**
     * Matches a numeric HTML entity in hex or decimal form; the group keeps the leading x for hex.
     */
    private static final Pattern ENTIDADE_NUM = Pattern.compile("&#(x[0-9a-fA-F]+|[0-9]+);");

    private CatalogoParser() {}

    /** Retorna o catálogo bruto reconhecido ou null. */
    public static String extrairCatalogo(String payload) {
        if (payload == null || payload.isEmpty()) return null;
        // Insertion order makes the raw payload the first candidate, and a pass that yields an
        // earlier string is not scanned twice.
        Set<String> candidatos = new LinkedHashSet<String>();
        candidatos.add(payload);
        String atual = payload;
        // At most three passes, stopping once a pass changes nothing; e.g. &amp;quot; becomes
        // &quot; in the first pass and a plain quote in the second.
        for (int i = 0; i < 3; i++) {
            String proximo = decodificarUmaCamada(atual);
            if (proximo.equals(atual)) break;
            candidatos.add(proximo);
            atual = proximo;
        }
        // A valid script manifest in any candidate wins immediately over loose objects.
        for (String fonte : candidatos) {
            for (String origem : manifestosScript(fonte)) {
                if (catalogoEstruturalValido(origem)) return origem;
            }
        }
        // Keeps the first valid object whose filmes key is nested, returned only if no valid
        // object has filmes at its root.
        String degradados = null;
        for (String fonte : candidatos) {
            for (String origem : objetosComFilmes(fonte)) {
                if (catalogoEstruturalValido(origem)) {
                    if (filmesNoNivelRaiz(origem)) return origem;
                    if (degradados == null) degradados = origem;
                }
            }
        }
        return degradados;
    }

    private static List<String> manifestosScript(String texto) {
        List<String> origens = new ArrayList<String>();
        int idx = 0;
        // Each marker takes the text from the next '>' up to the following </script>; idx++ moves
        // past the current match so the search advances.
        while ((idx = texto.indexOf("catalogo-filmes", idx)) >= 0) {
            int abre = texto.indexOf('>', idx);
            int fecha = abre < 0 ? -1 : texto.indexOf("</script>", abre);
            if (abre >= 0 && fecha > abre) {
                String bruto = texto.substring(abre + 1, fecha).trim();
                // Only bodies that look like a JSON object are kept; the caller validates them.
                if (bruto.startsWith("{")) origens.add(bruto);
            }
            idx++;
        }
        return origens;
    }

    private static List<String> objetosComFilmes(String texto) {
        List<String> objetos = new ArrayList<String>();
        // Remembers brace positions already tried, since nearby filmes keys share enclosing
        // braces.
        Set<Integer> inicios = new LinkedHashSet<Integer>();
        int idx = texto.indexOf("\"filmes\"");
        while (idx >= 0) {
            int inicio = texto.lastIndexOf('{', idx);
            int tentativas = 0;
            // Tries up to 16 preceding opening braces per key, innermost first, so both the direct
            // object and its enclosing objects are offered.
            while (inicio >= 0 && tentativas++ < 16) {
                if (inicios.add(inicio)) {
                    String objeto = objetoBalanceado(texto, inicio);
                    if (objeto != null && objeto.contains("\"filmes\"")) objetos.add(objeto);
                }
                // Position 0 has no earlier brace to try.
                if (inicio == 0) break;
                inicio = texto.lastIndexOf('{', inicio - 1);
            }
            idx = texto.indexOf("\"filmes\"", idx + 1);
        }
        return objetos;
    }

    /**
     * Returns the text from inicio through the brace that closes it, counting only braces outside
     * double-quoted strings and honoring backslash escapes, or null if the text ends first; e.g.
     * for {"a":"}"} the quoted brace is skipped and the whole text is returned.
     */
    static String objetoBalanceado(String texto, int inicio) {
        int chaves = 0;
        boolean dentroDeString = false;
        boolean escape = false;
        for (int i = inicio; i < texto.length(); i++) {
            char c = texto.charAt(i);
            if (dentroDeString) {
                if (escape) {
                    escape = false;
                } else if (c == '\\') {
                    escape = true;
                } else if (c == '"') {
                    dentroDeString = false;
                }
                continue;
            }
            if (c == '"') dentroDeString = true;
            else if (c == '{') chaves++;
            else if (c == '}') {
                chaves--;
                if (chaves == 0) return texto.substring(inicio, i + 1);
            }
        }
        return null;
    }

    /**
     * Structural check, not a JSON parse: trimmed text must be brace-delimited, hold no ${
     * placeholder, have an array right after the colon following its first "filmes", and mention
     * "id" and "titulo" anywhere.
     */
    static boolean catalogoEstruturalValido(String bruto) {
        if (bruto == null) return false;
        String json = bruto.trim();
        if (!json.startsWith("{") || !json.endsWith("}")) return false;
        if (json.contains("${")) return false;
        int campo = json.indexOf("\"filmes\"");
        if (campo < 0) return false;
        int doisPontos = json.indexOf(':', campo);
        if (doisPontos < 0) return false;
        int idx = doisPontos + 1;
        while (idx < json.length() && Character.isWhitespace(json.charAt(idx))) idx++;
        return idx < json.length() && json.charAt(idx) == '['
                && json.contains("\"id\"")
                && json.contains("\"titulo\"");
    }

    /** Verifica se {@code filmes} aparece no primeiro nível do objeto. */
    private static boolean filmesNoNivelRaiz(String json) {
        // Depth counts braces and brackets outside strings, so depth 1 is directly inside the
        // outer object; {"filmes":[]} is true, while {"x":{"filmes":[]}} is false because the
        // token is seen at depth 2.
        boolean dentroDeString = false;
        boolean escape = false;
        int profundidade = 0;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (dentroDeString) {
                if (escape) escape = false;
                else if (c == '\\') escape = true;
                else if (c == '"') dentroDeString = false;
            } else if (c == '"') {
                if (profundidade == 1 && json.startsWith("\"filmes\"", i)) return true;
                dentroDeString = true;
            } else if (c == '{' || c == '[') {
                profundidade++;
            } else if (c == '}' || c == ']') {
                profundidade--;
            }
        }
        return false;
    }

    /** Decodifica escapes JSON/Unicode/entidades HTML sem avaliar conteúdo remoto. */
    static String decodificarUmaCamada(String s) {
        Matcher u = UNICODE.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (u.find()) u.appendReplacement(sb, Matcher.quoteReplacement(
                String.valueOf((char) Integer.parseInt(u.group(1), 16))));
        u.appendTail(sb);
        s = sb.toString();

        Matcher e = ENTIDADE_NUM.matcher(s);
        sb = new StringBuffer();
        while (e.find()) {
            String n = e.group(1);
            int cp;
            try {
                cp = n.startsWith("x")
                        ? Integer.parseInt(n.substring(1), 16)
                        : Integer.parseInt(n);
            } catch (NumberFormatException foraDoInt) {
                cp = -1;
            }
            // Code points above 0xFFFF, or beyond int, do not fit one char, so those entities
            // stay as written.
            String substituto = (cp >= 0 && cp <= 0xFFFF)
                    ? String.valueOf((char) cp) : e.group(0);
            e.appendReplacement(sb, Matcher.quoteReplacement(substituto));
        }
        e.appendTail(sb);
        s = sb.toString();

        // Replacements run in this fixed order; &amp; comes after the other named entities, so
        // &amp;lt; decodes only to &lt; in one pass.
        return s.replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
                .replace("\\\"", "\"").replace("\\/", "/")
                .replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t");
    }

    /** Extrai URLs HTTPS candidatas, ordenadas por pontuação, no máximo 30. */
    public static List<String> extrairLinks(String html, String baseUrl) {
        List<String> urls = new ArrayList<String>();
        if (html == null) return urls;
        // Unescapes JSON-style \/ so URLs inside script strings match the patterns below.
        String s = html.replace("\\/", "/");
        // Four scans feed one list: quoted src or href values, bare https URLs, quoted assets/ or
        // /s/ paths to .json or .js, and quoted or backticked API paths.
        Matcher atributo = Pattern.compile("(?i)(?:src|href)\\s*=\\s*[\"']([^\"'<> ]+)[\"']").matcher(s);
        while (atributo.find()) adicionarLink(urls, atributo.group(1), baseUrl);
        Matcher absoluto = Pattern.compile("https://[^\"'<>\\\\ ]+").matcher(s);
        while (absoluto.find()) adicionarLink(urls, absoluto.group(0), baseUrl);
        Matcher assets = Pattern.compile("[\"']((?:assets/|/s/)[^\"'<> ]+\\.(?:json|js)(?:\\?[^\"'<> ]*)?)[\"']").matcher(s);
        while (assets.find()) adicionarLink(urls, assets.group(1), baseUrl);
        Matcher api = Pattern.compile("[\"'`]((?:/api/|/_next/data/|api/)[^\"'<>` ]+)[\"'`]").matcher(s);
        while (api.find()) adicionarLink(urls, api.group(1), baseUrl);
        // Highest score first; List.sort is stable, so equal scores keep discovery order.
        urls.sort((a, b) -> Integer.compare(pontuarLink(b), pontuarLink(a)));
        // Copies the first 30 so the result is not a view of the longer list.
        if (urls.size() > 30) return new ArrayList<String>(urls.subList(0, 30));
        return urls;
    }

    public static int pontuarLink(String url) {
        String l = url.toLowerCase(Locale.ROOT);
        int p = 0;
        if (l.contains("catalogo")) p += 100;
        if (l.contains("/api/")) p += 90;
        if (l.contains("_next/data")) p += 70;
        if (l.contains("filmes-acessiveis")) p += 60;
        if (l.endsWith(".json") || l.contains(".json?")) p += 80;
        if (l.contains("assets/")) p += 30;
        if (l.endsWith(".js") || l.contains(".js?")) p += 20;
        if (l.contains("chunk")) p += 10;
        if (l.contains("framework") || l.contains("vendor")
                || l.contains("react") || l.contains("polyfill")
                || l.contains("webpack")) p -= 40;
        return p;
    }

    private static void adicionarLink(List<String> urls, String bruto, String baseUrl) {
        if (bruto == null) return;
        // Undoes HTML-escaped ampersands in query strings before filtering.
        String valor = bruto.trim().replace("&amp;", "&");
        // Rejects empty values, template or script fragments, in-page anchors and data, mailto and
        // javascript schemes.
        if (valor.isEmpty() || valor.contains("${") || valor.contains("`")
                || valor.contains("{") || valor.contains("}")
                || valor.contains("$") || valor.contains("<")
                || valor.contains(">") || valor.contains(" ")
                || valor.contains("\\") || valor.startsWith("#")
                || valor.startsWith("data:") || valor.startsWith("mailto:")
                || valor.startsWith("javascript:")) return;
        while (!valor.isEmpty() && "),.;'\"".indexOf(valor.charAt(valor.length() - 1)) >= 0) {
            valor = valor.substring(0, valor.length() - 1);
        }
        if (valor.isEmpty()) return;
        try {
            // Relative values resolve against baseUrl; if the base or value cannot be parsed, the
            // exception is swallowed and nothing is added.
            URL base = new URL(baseUrl);
            URL resolvido = new URL(base, valor);
            if (!"https".equalsIgnoreCase(resolvido.getProtocol())) return;
            String host = resolvido.getHost();
            if (host == null || host.isEmpty() || host.contains("$")) return;
            String caminho = resolvido.getPath().toLowerCase(Locale.ROOT);
            // Paths ending in image, audio, video, font or stylesheet extensions are skipped.
            if (caminho.matches(".*\\.(png|jpe?g|webp|gif|svg|ico|mp3|m4a|mp4|woff2?|ttf|css)$")) return;
            String texto = resolvido.toString();
            // The linear duplicate check keeps first-seen order.
            if (!urls.contains(texto)) urls.add(texto);
        } catch (Exception ignorado) {
            // URL inválida não pode derrubar a descoberta de outras origens.
        }
    }
}
