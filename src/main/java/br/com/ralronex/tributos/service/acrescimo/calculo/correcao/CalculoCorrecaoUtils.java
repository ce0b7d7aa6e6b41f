package br.com.ralronex.tributos.service.acrescimo.calculo.correcao;

import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.MudancaMonetaria;
import br.com.ralronex.tributos.domain.acrescimo.IndiceComposto;
import br.com.ralronex.tributos.domain.acrescimo.TipoCorrecao;
import br.com.ralronex.tributos.domain.acrescimo.ValorIndice;
import br.com.ralronex.tributos.util.CalculoValoresConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * The Class CalculoCorrecaoUtils.
 */
public class CalculoCorrecaoUtils {

    /**
     * Instantiates a new calculo correcao utils.
     */
    private CalculoCorrecaoUtils() {
    }

    /**
     * Nova data pagamento.
     *
     * @param formaCorrecao the forma correcao
     * @param dataBaseCalculo the data base calculo
     * @param dataRerefencia the data rerefencia
     * @return the local date
     */
    public static LocalDate novaDataPagamento(final FormaCorrecao formaCorrecao, final LocalDate dataBaseCalculo,
            final LocalDate dataRerefencia) {

        // A zero-month period means no stepping, so the reference date is used as is. This also
        // guards the loop below, which would never end if it added zero months.
        if (formaCorrecao.getMeses() == 0) {
            return dataRerefencia;
        }

        LocalDate retorno = dataBaseCalculo;

        // Steps forward from the base date in whole periods while the next step is not after the
        // reference date. With a 3-month period and a reference 7 months after the base, it stops
        // 6 months after the base.
        while (!retorno.plusMonths(formaCorrecao.getMeses()).isAfter(dataRerefencia)) {
            retorno = retorno.plusMonths(formaCorrecao.getMeses());
        }

        // Only the month of the year is compared, not the year. So this fires when no step was
        // taken and also when the steps add up to a multiple of 12 months. The result then moves
        // back to the last day of the previous month.
        if (retorno.getMonthValue() == dataBaseCalculo.getMonthValue()) {
            retorno = retorno.minusMonths(1).with(TemporalAdjusters.lastDayOfMonth());
        }

        return retorno;
    }

    /**
     * Gets the ultimo valor indice.
     *
     * @param indiceComposto the indice composto
     * @param dataBaseCalculo the data base calculo
     * @param dataRerefencia the data rerefencia
     * @return the ultimo valor indice
     */
    public static ValorIndice getUltimoValorIndice(final IndiceComposto indiceComposto, final LocalDate dataBaseCalculo,
            final LocalDate dataRerefencia) {

        // The lookup date is capped at the composite index's end date, so values after its period
        // are never used.
        final LocalDate dataLimite = indiceComposto.getDataFinal().isBefore(dataRerefencia)
                ? indiceComposto.getDataFinal() : dataRerefencia;

        // Throws instead of returning null. The error reports the base date, not the capped lookup
        // date.
        return Optional.ofNullable(indiceComposto.getIndiceCorrecao().getUltimoValorIndiceByData(dataLimite))
                .orElseThrow(() -> CalculoCorrecaoException.valorIndiceNotDefined(dataBaseCalculo,
                        indiceComposto.getIndiceCorrecao()));

    }

    /**
     * Gets the valor by indice correcao.
     *
     * @param indiceComposto the indice composto
     * @param dataBaseCalculo the data base calculo
     * @return the valor by indice correcao
     */
    public static ValorIndice getValorByIndiceCorrecao(final IndiceComposto indiceComposto, final LocalDate dataBaseCalculo) {
        return Optional.ofNullable(indiceComposto.getIndiceCorrecao().getValorIndiceByData(dataBaseCalculo))
                .orElseThrow(() -> CalculoCorrecaoException.valorIndiceNotDefined(dataBaseCalculo,
                        indiceComposto.getIndiceCorrecao()));
    }

    /**
     * Gets the indice composto by data.
     *
     * @param formaCorrecao the forma correcao
     * @param dataBaseCalculo the data base calculo
     * @return the indice composto by data
     */
    public static IndiceComposto getIndiceCompostoByData(final FormaCorrecao formaCorrecao, final LocalDate dataBaseCalculo) {

        // Picks the first composite index whose range contains the date, with both ends included.
        // If ranges overlap, the list order decides. If none matches, it throws.
        return formaCorrecao.getIndices().stream()
                .filter(indice -> !dataBaseCalculo.isBefore(indice.getDataInicial())
                        && !dataBaseCalculo.isAfter(indice.getDataFinal()))
                .findFirst().orElseThrow(() -> CalculoCorrecaoException.periodoFormaCorrecaoNotDefined(formaCorrecao,
                        dataBaseCalculo));
    }

    /**
     * Gets the valor indice.
     *
     * @param formaCorrecao the forma correcao
     * @param lastIndiceComposto the last indice composto
     * @param indiceComposto the indice composto
     * @param dataBaseCalculo the data base calculo
     * @return the valor indice
     */
    public static ValorIndice getValorIndice(final FormaCorrecao formaCorrecao, final IndiceComposto lastIndiceComposto,
            final IndiceComposto indiceComposto, final LocalDate dataBaseCalculo) {

        if (Objects.isNull(indiceComposto)) {
            throw CalculoCorrecaoException.periodoFormaCorrecaoNotDefined(formaCorrecao, dataBaseCalculo);
        }

        // When the date falls in a different composite index and that index is flagged to overlap
        // periods, the value is read from the previous index for this date.
        if (Objects.nonNull(lastIndiceComposto) && !lastIndiceComposto.equals(indiceComposto)
                && indiceComposto.getSobreporPeriodo()) {
            return getValorByIndiceCorrecao(lastIndiceComposto, dataBaseCalculo);
        }

        return getValorByIndiceCorrecao(indiceComposto, dataBaseCalculo);

    }

    /**
     * Converte moeda.
     *
     * @param valor the valor
     * @param dataLancamento the data lancamento
     * @param dataVencimento the data vencimento
     * @param formaCorrecao the forma correcao
     * @return the big decimal
     */
    public static BigDecimal converteMoeda(final BigDecimal valor, final LocalDate dataLancamento, final LocalDate dataVencimento,
            final FormaCorrecao formaCorrecao) {
        // The correction type picks which of the two dates locates the index and its last value.
        LocalDate dataParaCalculo = formaCorrecao.getTipoCorrecao().equals(TipoCorrecao.DATA_LANCAMENTO) ? dataLancamento
                : dataVencimento;
        IndiceComposto indiceComposto = getIndiceCompostoByData(formaCorrecao, dataParaCalculo);
        ValorIndice valorIndice = Optional.ofNullable(indiceComposto.getIndiceCorrecao().getUltimoValorIndiceByData(dataParaCalculo))
                .orElseThrow(() -> CalculoCorrecaoException.valorIndiceNotFound(dataParaCalculo));
        // The product is not rescaled. Its scale is the sum of both operand scales.
        return valor.multiply(valorIndice.getValor());
    }

    /**
     * Aplica correcao monetaria.
     *
     * @param mudancaMonetaria the mudanca monetaria
     * @param valor the valor
     * @param dataVencimento the data vencimento
     * @param dataReferencia the data referencia
     * @return the big decimal
     */
    public static BigDecimal aplicaCorrecaoMonetaria(MudancaMonetaria mudancaMonetaria, BigDecimal valor, LocalDate dataVencimento, LocalDate dataReferencia) {
        
        // Se valor for zerado, ainda não foi definido, fica fixado o valor das mudancas que ainda não foram processadas
        boolean deveAplicarCorrecao = mudancaMonetaria.getValorMonetario().compareTo(BigDecimal.ZERO) > 0 
                && mudancaMonetaria.getData().isAfter(dataVencimento) && mudancaMonetaria.getData().compareTo(dataReferencia) <= 0;

        // A change applies only when its monetary value is above zero and its date is after the
        // due date and on or before the reference date. Otherwise the value passes through
        // unchanged.
        if (!deveAplicarCorrecao) {
            return valor;   
        }
          
        // Divides at 16 decimal places with HALF_EVEN rounding, for example 100 / 2.75 =
        // 36.3636363636363636. A zero divisor cannot reach here, because the check above rejects
        // it.
        return valor.divide(mudancaMonetaria.getValorMonetario(), CalculoValoresConstants.DEZESSEIS_CASAS_DECIMAIS.intValue(), RoundingMode.HALF_EVEN);
    }

    /**
     * Converte moeda ou aplica mudanca.
     *
     * @param valor the valor
     * @param dataVencimento the data vencimento
     * @param dataReferencia the data referencia
     * @param formaCorrecao the forma correcao
     * @param mudancasMonetarias the mudancas monetarias
     * @return the big decimal
     */
    public static BigDecimal converteMoedaOuAplicaMudanca(BigDecimal valor, LocalDate dataVencimento, LocalDate dataReferencia,
            final FormaCorrecao formaCorrecao, List<MudancaMonetaria> mudancasMonetarias) {
        
        // Currency conversion takes precedence, and the monetary changes are then ignored.
        if (formaCorrecao.getConverteMoeda()) {
            return converteMoeda(valor, dataVencimento, dataReferencia, formaCorrecao);
        }
        // Changes apply in list order, each one to the previous result. BigDecimal::add is only a
        // combiner for parallel streams. An empty list returns the value unchanged.
        return mudancasMonetarias.stream()
        		.reduce(valor, (v, m) -> aplicaCorrecaoMonetaria(m, v, dataVencimento, dataReferencia), BigDecimal::add);
    }

}
