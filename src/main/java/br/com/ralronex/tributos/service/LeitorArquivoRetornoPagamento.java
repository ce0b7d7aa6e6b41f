/*
 * Parses a bank return file into payment Registros, collecting per-line problems instead of
 * stopping at them. ler decodes the bytes as ISO-8859-1, so each byte is one char and positions
 * match byte offsets. It splits lines on LF or CRLF and hands them to the CNAB 240 or the
 * arrecadação reader by type. Each reader builds Registros with campo, data and valor; an
 * unparsable line is reported in inconsistencias with its 1-based line number and the rest of the
 * file is still read.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the payments of a bank return file (positions are 1-based, inclusive).
 * <ul>
 * <li>CNAB: the FEBRABAN CNAB 240 return. A detail is a segment T line (record type '3' at 8,
 * segment 'T' at 14: nosso número 38-57, due date 74-81) followed by its segment U line (amount
 * paid 78-92, payment date 138-145, credit date 146-153). Dates are DDMMAAAA, amounts have two
 * implied decimals.</li>
 * <li>SUPER_SIMPLES and SIAFI: one detail line per payment with record type '2' at 1: CNPJ 2-15,
 * period of reference AAAAMM 16-21, due date 22-29, payment date 30-37, amount 38-54; a Super
 * Simples line also holds the DAS number at 462-478. The CNPJ takes the place of the nosso
 * número.</li>
 * </ul>
 */
final class LeitorArquivoRetornoPagamento {

    private static final DateTimeFormatter DDMMAAAA = DateTimeFormatter.ofPattern("ddMMyyyy");

    private LeitorArquivoRetornoPagamento() {
    }

    @Getter
    static final class Registro {
        private String detalhe;
        private String nossoNumero;
        private LocalDate dataVencimento;
        private LocalDate dataPagamento;
        private LocalDate dataCredito;
        private BigDecimal valorPago;
        private Long anoMovimento;
        private Long mesMovimento;
    }

    @Getter
    static final class Resultado {
        private final List<Registro> registros = new ArrayList<>();
        private final List<String> inconsistencias = new ArrayList<>();
    }

    static Resultado ler(TipoArquivoRetornoPagamento tipo, byte[] arquivo) {
        if (Objects.isNull(tipo)) {
            throw new EloValidationException("O tipo do arquivo de retorno é obrigatório.");
        }
        String[] linhas = new String(arquivo, StandardCharsets.ISO_8859_1).split("\\r?\\n");
        Resultado resultado = new Resultado();
        switch (tipo) {
            case CNAB:
                lerCnab240(linhas, resultado);
                break;
            case SUPER_SIMPLES:
            case SIAFI:
                lerArrecadacao(linhas, resultado);
                break;
            default:
                throw new EloValidationException(String.format("Arquivo de retorno do tipo %s não é importado por arquivo.", tipo));
        }
        // The file is rejected when no payment could be read, even if every bad line was recorded
        // as an inconsistency, so the caller never sees such a result.
        if (resultado.getRegistros().isEmpty()) {
            throw new EloValidationException("O arquivo de retorno não possui registros de pagamento.");
        }
        return resultado;
    }

    private static void lerCnab240(String[] linhas, Resultado resultado) {
        String segmentoT = null;
        for (int i = 0; i < linhas.length; i++) {
            // Short lines are padded to 240 so the charAt and field reads below stay inside the
            // line; a blank line becomes spaces and is skipped.
            String linha = StringUtils.rightPad(linhas[i], 240);
            // Index 7 is position 8, the record type, and index 13 is position 14, the segment;
            // header, trailer and other detail lines are ignored.
            if (linha.charAt(7) != '3') {
                continue;
            }
            char segmento = linha.charAt(13);
            if (segmento == 'T') {
                // A T not followed by its U is replaced by the next T and produces no registro.
                segmentoT = linha;
            } else if (segmento == 'U') {
                if (Objects.isNull(segmentoT)) {
                    resultado.getInconsistencias().add(String.format("Linha %d: segmento U sem segmento T.", i + 1));
                    continue;
                }
                try {
                    Registro registro = new Registro();
                    registro.detalhe = segmentoT.trim() + "\n" + linha.trim();
                    registro.nossoNumero = StringUtils.trimToNull(campo(segmentoT, 38, 57));
                    registro.dataVencimento = data(campo(segmentoT, 74, 81));
                    registro.valorPago = valor(campo(linha, 78, 92));
                    registro.dataPagamento = data(campo(linha, 138, 145));
                    registro.dataCredito = data(campo(linha, 146, 153));
                    resultado.getRegistros().add(registro);
                } catch (RuntimeException e) {
                    resultado.getInconsistencias().add(String.format("Linha %d: %s", i + 1, e.getMessage()));
                }
                // Cleared whether the pair parsed or failed, so a second U after the same T is
                // reported as having no T.
                segmentoT = null;
            }
        }
    }

    private static void lerArrecadacao(String[] linhas, Resultado resultado) {
        for (int i = 0; i < linhas.length; i++) {
            String linha = linhas[i];
            // Empty lines and lines not starting with '2', such as headers and trailers, are
            // skipped without an inconsistency.
            if (linha.isEmpty() || linha.charAt(0) != '2') {
                continue;
            }
            try {
                // Padded to 478, the end of the last field position, so every substring below
                // stays in range even on a short line.
                String completa = StringUtils.rightPad(linha, 478);
                Registro registro = new Registro();
                registro.detalhe = completa;
                registro.nossoNumero = StringUtils.trimToNull(campo(completa, 2, 15));
                String periodo = campo(completa, 16, 21);
                // A non-numeric period throws NumberFormatException, which is caught below and
                // recorded with its message.
                registro.anoMovimento = Long.valueOf(periodo.substring(0, 4));
                registro.mesMovimento = Long.valueOf(periodo.substring(4, 6));
                registro.dataVencimento = data(campo(completa, 22, 29));
                registro.dataPagamento = data(campo(completa, 30, 37));
                registro.valorPago = valor(campo(completa, 38, 54));
                resultado.getRegistros().add(registro);
            } catch (RuntimeException e) {
                resultado.getInconsistencias().add(String.format("Linha %d: %s", i + 1, e.getMessage()));
            }
        }
    }

    private static String campo(String linha, int inicio, int fim) {
        // Converts 1-based inclusive positions to Java's 0-based, end-exclusive substring:
        // campo(l, 38, 57) is substring(37, 57), 20 characters.
        return linha.substring(inicio - 1, fim);
    }

    private static LocalDate data(String texto) {
        String valor = texto.trim();
        // A blank or all-zero date means no date and becomes null instead of an error.
        if (valor.isEmpty() || valor.matches("0+")) {
            return null;
        }
        try {
            return LocalDate.parse(valor, DDMMAAAA);
        } catch (DateTimeParseException e) {
            throw new EloValidationException(String.format("data inválida '%s'.", valor));
        }
    }

    private static BigDecimal valor(String texto) {
        String valor = texto.trim();
        if (!valor.matches("\\d+")) {
            throw new EloValidationException(String.format("valor inválido '%s'.", valor));
        }
        // Digits only, so a blank, signed or decimal-pointed field is rejected; the last two
        // digits are cents, so "000000000012345" gives 123.45.
        return new BigDecimal(valor).movePointLeft(2);
    }
}
