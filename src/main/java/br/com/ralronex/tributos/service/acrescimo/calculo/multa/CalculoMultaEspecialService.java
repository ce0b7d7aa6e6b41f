package br.com.ralronex.tributos.service.acrescimo.calculo.multa;

import br.com.ralronex.tributos.domain.EntidadeCorrecaoMultaEspecial;
import br.com.ralronex.tributos.domain.Feriado;
import br.com.ralronex.tributos.domain.MultaDiasCorrecao;
import br.com.ralronex.tributos.domain.PeriodoMultaEspecial;
import br.com.ralronex.tributos.service.DiaUtilService;
import br.com.ralronex.tributos.service.acrescimo.exception.InvalidPeriodoMultaEspecialException;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The Class CalculoMultaEspecialService.
 */
@Service
public class CalculoMultaEspecialService {

    /** The dia util service. */
    private final DiaUtilService diaUtilService;

    /** The Constant LOG. */
    private static final Logger LOG = LoggerFactory.getLogger(CalculoMultaEspecialService.class);

    /**
     * Instantiates a new calculo multa especial service.
     *
     * @param diaUtilService
     *            the dia util service
     */
    public CalculoMultaEspecialService(DiaUtilService diaUtilService) {
        this.diaUtilService = diaUtilService;
    }

    /**
     * Calcula valor multa especial.
     *
     * @param multas
     *            the multas
     * @param dataVencimento
     *            the data vencimento
     * @param dataPagamento
     *            the data pagamento
     * @param tipoMulta
     *            the tipo multa
     * @param feriados
     *            the feriados
     * @return the big decimal
     */
    public BigDecimal calculaValorMultaEspecial(List<EntidadeCorrecaoMultaEspecial> multas, LocalDate dataVencimento,
            LocalDate dataPagamento, MultaDiasCorrecao tipoMulta, List<Feriado> feriados) {

        // Keeps only entries whose period is not NENHUM and whose range contains the due date,
        // with both ends included, then sums their rates. Returns zero when nothing matches. A
        // null period passes this filter, and getAliquota rejects it.
        return multas.stream().filter(multa -> !PeriodoMultaEspecial.NENHUM.equals(multa.getPeriodo())
                && dataVencimento.compareTo(multa.getId().getDataInicial()) >= 0
                && dataVencimento.compareTo(multa.getId().getDataFinal()) <= 0).map(
                multa -> getAliquota(multa, dataVencimento, dataPagamento, tipoMulta, feriados)).reduce(BigDecimal.ZERO,
                BigDecimal::add);

    }

    /**
     * Gets the aliquota.
     *
     * @param multaEspecial
     *            the multa especial
     * @param dataVencimento
     *            the data vencimento
     * @param dataPagamento
     *            the data pagamento
     * @param tipoMulta
     *            the tipo multa
     * @param feriados
     *            the feriados
     * @return the aliquota
     */
    private BigDecimal getAliquota(EntidadeCorrecaoMultaEspecial multaEspecial, LocalDate dataVencimento, LocalDate dataPagamento,
            MultaDiasCorrecao tipoMulta, List<Feriado> feriados) {

        // Counting stops at whichever comes first, the entry's end date or the payment date.
        final LocalDate dataLimite = multaEspecial.getId().getDataFinal().isBefore(dataPagamento)
                ? multaEspecial.getId().getDataFinal() : dataPagamento;

        // Checked before the switch below, which would throw NullPointerException on a null
        // period.
        if (Objects.isNull(multaEspecial.getPeriodo())) {
            LOG.error("Periodo da multa especial {} está nulo.", multaEspecial);
            throw new InvalidPeriodoMultaEspecialException("O período de cálculo da multa é obrigatório.");
        }

        final Long quantidadeDiferenca = this.getDiferencaEntreDatas(multaEspecial.getPeriodo(), dataVencimento, dataLimite,
                tipoMulta, feriados);

        // The count times the rate, capped at the limit. For example, 5 × 0.33 = 1.65 stays as is,
        // while 70 × 0.33 = 23.10 with a limit of 20 returns 20.
        return BigDecimal.valueOf(quantidadeDiferenca).multiply(multaEspecial.getPercentual())
                .min(multaEspecial.getPercentualLimite());
    }

    /**
     * Gets the diferenca entre datas.
     *
     * @param periodo
     *            the periodo
     * @param dataVencimento
     *            the data vencimento
     * @param dataLimite
     *            the data limite
     * @param tipoMulta
     *            the tipo multa
     * @param feriados
     *            the feriados
     * @return the diferenca entre datas
     */
    private Long getDiferencaEntreDatas(PeriodoMultaEspecial periodo, LocalDate dataVencimento, LocalDate dataLimite,
            MultaDiasCorrecao tipoMulta, List<Feriado> feriados) {

        // Only DIARIO uses the penalty type and the holidays, through the business-day service.
        // Any period without a case, such as NENHUM, counts as zero.
        switch (periodo) {
        case DIARIO:
            return diaUtilService.countDiasAtraso(dataVencimento, dataLimite, tipoMulta, feriados);
        case MENSAL:
            return DateUtils.monthsBetweenDelphi(dataVencimento, dataLimite);
        case ANUAL:
            return DateUtils.yearsBetweenDelphi(dataVencimento, dataLimite);
        default:
            return 0L;

        }
    }

}
