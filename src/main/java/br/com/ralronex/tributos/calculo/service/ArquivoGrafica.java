/*
 * Builds a printer file in memory. The constructor opens the single ZIP entry, each gerarSegmento
 * method appends lines to it through escrever, and finalizaGeracaoArquivo closes it so that
 * outStream holds a complete ZIP. The caller chooses which segments to write, in what order, and
 * supplies the count for Z; nothing here checks that sequence. Every I/O failure is rethrown as
 * UncheckedIOException.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressao;
import br.com.ralronex.tributos.calculo.dto.ArquivoGraficaBoletoDTO;
import br.com.ralronex.tributos.calculo.dto.ArquivoGraficaItemDTO;
import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The printer's (gráfica) file of a print lot: a ZIP holding one text entry, named after the file
 * with ".txt", written in UTF-8 with one line per segment. Each line starts with the segment letter,
 * followed by the segment's fields separated by ';' (an empty field is a null value; ';' and line
 * breaks inside a value become spaces; dates are yyyy-MM-dd, values plain decimals):
 * <ul>
 * <li>A (header): entity description, calculation id, lot id, lot ordem, lot description, number of
 * items, generation date;</li>
 * <li>C (cadastro): item ordem, tipo de cadastro, cadastro geral, inscrição cadastral formatted by
 * the configuration, contribuinte code, name and CPF/CNPJ;</li>
 * <li>D (contribuinte address): logradouro, número, complemento, bairro, cidade, UF, CEP;</li>
 * <li>E (property address, imobiliário only): logradouro, número, complemento, bairro, cidade, CEP;</li>
 * <li>F (venal values, imobiliário only): territorial, predial;</li>
 * <li>J (compromissário, imobiliário only): code, name, CPF/CNPJ;</li>
 * <li>N (debit): entidade, exercício, dívida, its description, debit id, number of parcelas, total
 * value, carnê entidade, exercício and número;</li>
 * <li>O (boleto, one line each): entidade, exercício, boleto, tipo, parcela (0 is the cota única),
 * due date, value, nosso número, linha digitável, código de barras;</li>
 * <li>Q (variable fields): the configured fields' values in order;</li>
 * <li>Z (trailer): number of items written.</li>
 * </ul>
 */
public class ArquivoGrafica {

    private static final String SEPARADOR = ";";

    /**
     * In-memory buffer that the ZIP writes into; it holds the whole file and is what getOutStream
     * returns.
     */
    private final ByteArrayOutputStream outStream = new ByteArrayOutputStream();

    private final ZipOutputStream zip;

    public ArquivoGrafica(String nomeArquivo) {
        // This charset governs ZIP entry names and comments, not the content, which escrever
        // encodes as UTF-8 itself.
        zip = new ZipOutputStream(outStream, StandardCharsets.UTF_8);
        try {
            // The entry must be open before any segment is written, because escrever writes
            // straight into the current entry.
            zip.putNextEntry(new ZipEntry(nomeArquivo + ".txt"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void gerarSegmentoA(CalculoLoteImpressao lote, String descricaoEntidade) {
        // The generation date is today in the JVM's default time zone, taken when the header is
        // written.
        escrever("A", descricaoEntidade, lote.getCalculoGeracaoLote().getCalculo().getId(), lote.getId(), lote.getOrdem(),
                lote.getDescricao(), lote.getQuantidadeItens(), LocalDate.now());
    }

    public void gerarSegmentoC(ArquivoGraficaItemDTO item, ConfiguracaoInscricaoCadastral configuracao) {
        // The last two parts of the inscrição are passed as null, so only quadrícula, distrito,
        // setor and quadra shape it.
        escrever("C", item.getOrdem(), item.getTipoCadastro(), item.getCadastroGeral(),
                configuracao.formatarInscricaoCadastral(item.getQuadricula(), item.getDistrito(), item.getSetor(), item.getQuadra(), null, null),
                item.getCodigoPessoa(), item.getNomePessoa(), item.getCnpjCpf());
    }

    public void gerarSegmentoD(ArquivoGraficaItemDTO item) {
        escrever("D", item.getLogradouro(), item.getNumero(), item.getComplemento(), item.getBairro(), item.getCidade(),
                item.getUnidadeFederacao(), item.getCep());
    }

    public void gerarSegmentoE(ArquivoGraficaItemDTO item) {
        escrever("E", item.getLogradouroImovel(), item.getNumeroImovel(), item.getComplementoImovel(), item.getBairroImovel(),
                item.getCidadeImovel(), item.getCepImovel());
    }

    public void gerarSegmentoF(ArquivoGraficaItemDTO item) {
        escrever("F", item.getValorVenalTerritorial(), item.getValorVenalPredial());
    }

    public void gerarSegmentoJ(ArquivoGraficaItemDTO item) {
        escrever("J", item.getCodigoPessoaCompromissario(), item.getNomePessoaCompromissario(), item.getCnpjCpfCompromissario());
    }

    public void gerarSegmentoN(ArquivoGraficaItemDTO item) {
        escrever("N", item.getEntidade(), item.getExercicio(), item.getDivida(), item.getDescricaoDivida(), item.getIdDebito(),
                item.getNumeroParcelas(), item.getValorTotal(), item.getEntidadeCarne(), item.getExercicioCarne(), item.getNumeroCarne());
    }

    /**
     * One line per boleto; an item without boletos (null) writes none.
     */
    public void gerarSegmentoO(List<ArquivoGraficaBoletoDTO> boletos) {
        if (Objects.isNull(boletos)) {
            return;
        }
        boletos.forEach(boleto -> escrever("O", boleto.getEntidade(), boleto.getExercicio(), boleto.getBloqueto(),
                boleto.getTipoBloqueto(), boleto.getParcela(), boleto.getDataVencimento(), boleto.getValor(), boleto.getNossoNumero(),
                boleto.getLinhaDigitavel(), boleto.getCodigoBarras()));
    }

    public void gerarSegmentoQ(List<String> camposVariaveis) {
        // The list becomes the varargs array, so each value is its own field, and an empty list
        // writes the bare line "Q". A null list throws.
        escrever("Q", camposVariaveis.toArray());
    }

    public void gerarSegmentoZ(long quantidade) {
        // The count is whatever the caller passes; nothing here counts the lines actually written.
        escrever("Z", quantidade);
    }

    /**
     * Closes the entry and the ZIP; only then does {@link #getOutStream()} hold a whole file.
     */
    public void finalizaGeracaoArquivo() {
        try {
            // Closing the entry ends its compressed data, and closing the ZIP writes the central
            // directory; without both, the buffer is not a readable archive. Closing also closes
            // outStream, which has no effect on a ByteArrayOutputStream.
            zip.closeEntry();
            zip.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns the live buffer itself, so bytes taken from it before the file is finished are a
     * partial archive.
     */
    public ByteArrayOutputStream getOutStream() {
        return outStream;
    }

    /**
     * Each field is formatted and joined after the segment letter with ';', and the line ends with
     * a single "\n". For example, segment F with venal values 1500.00 and null becomes
     * "F;1500.00;\n", where the trailing empty field stands for the null. A null never shifts the
     * fields after it.
     */
    private void escrever(String segmento, Object... campos) {
        String linha = Stream.concat(Stream.of(segmento), Stream.of(campos).map(ArquivoGrafica::formatar))
                .collect(Collectors.joining(SEPARADOR)) + "\n";
        try {
            zip.write(linha.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A BigDecimal goes through toPlainString, so 1E+3 is written as 1000 rather than in exponent
     * form; other types use toString, so a LocalDate gives yyyy-MM-dd. Replacing ';', CR and LF
     * stops a value from splitting a field or a line: "Rua A; fundos" becomes "Rua A  fundos".
     */
    private static String formatar(Object valor) {
        if (Objects.isNull(valor)) {
            return "";
        }
        String texto = valor instanceof BigDecimal ? ((BigDecimal) valor).toPlainString() : valor.toString();
        return texto.replaceAll("[;\\r\\n]", " ");
    }
}
