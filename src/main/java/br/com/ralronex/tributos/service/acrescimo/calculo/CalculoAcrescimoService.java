/*
 * Computes late-payment acréscimos for one AcrescimoDTO or for a list of rows. It first resolves
 * the correção setting, then computes correção, juros and multa in that order, because juros and
 * multa may use the corrected value as their base. Batch callers build a
 * ListasNecessariasCalculaAcrescimoDTO first, so holidays and settings are queried once and reused
 * for every row. A single call with an empty Optional queries them on each call instead. Settings
 * become DTOs only after their lazy relations are initialized, so the lists stay usable while the
 * transaction lasts.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo;

import br.com.ralronex.tributos.domain.BaseCorrecaoMonetaria;
import br.com.ralronex.tributos.domain.BaseJurosCorrecao;
import br.com.ralronex.tributos.domain.BaseMultaCorrecao;
import br.com.ralronex.tributos.domain.EntidadeCorrecao;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoDivida;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoIndice;
import br.com.ralronex.tributos.domain.Feriado;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.acrescimo.IndiceComposto;
import br.com.ralronex.tributos.domain.acrescimo.TipoCorrecao;
import br.com.ralronex.tributos.domain.acrescimo.TipoJuros;
import br.com.ralronex.tributos.dto.DividaDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.SituacaoLegal;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;
import br.com.ralronex.tributos.dto.acrescimo.EntidadeCorrecaoDTO;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.EntidadeCorrecaoService;
import br.com.ralronex.tributos.service.acrescimo.calculo.correcao.CalculoCorrecaoUtils;
import br.com.ralronex.tributos.service.acrescimo.calculo.multa.CalculoMultaEspecialService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.RequiredArgsConstructor;

import org.hibernate.Hibernate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Acréscimos (correção, juros, multa) of a debit paid after its due date, as of a reference date
 * (today by default), from the correção setting of the debit's entidade and exercício: the one
 * linked to its dívida, else the principal one. With no setting, or not overdue, there are none.
 * <ul>
 * <li>correção: the principal times (index value at the reference date / index value at the base
 * date) - 1, by the setting's forma de correção (or the debit's); the base date is the due date,
 * or the launch date for TipoCorrecao.DATA_LANCAMENTO;</li>
 * <li>juros: juroMora percent a month on the principal (or on the corrected value when the
 * setting's base is VALOR_CORRIGIDO), for each month or fraction late (MES_CHEIO), or for the days
 * late / 30 (PRO_RATA);</li>
 * <li>multa: with multaEspecial, the percentages of the special multa periods that cover the due
 * date, on the same kind of base;</li>
 * </ul>
 * each only where its index incides on the debit's legal situation, rounded to cents. No discount
 * is configured, so descontos stay zero.
 */
@Service
@RequiredArgsConstructor
public class CalculoAcrescimoService {

    /**
     * Divisor that turns a percentage into a fraction; for example, 2 becomes 0.02.
     */
    private static final BigDecimal CEM = BigDecimal.valueOf(100);

    /**
     * The number of days counted as one month for PRO_RATA juros.
     */
    private static final BigDecimal TRINTA = BigDecimal.valueOf(30);

    private final EntidadeCorrecaoService entidadeCorrecaoService;

    private final CalculoMultaEspecialService calculoMultaEspecialService;

    private final ContextService contextService;

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * The holidays and every correção setting of the main entidade, loaded once for many rows.
     */
    @Transactional(readOnly = true)
    public ListasNecessariasCalculaAcrescimoDTO createNecessariasCalculaAcrescimo() {
        ListasNecessariasCalculaAcrescimoDTO listas = new ListasNecessariasCalculaAcrescimoDTO();
        // All holidays are loaded, with no filter by entidade or period.
        listas.setFeriados(entityManager.createQuery("select f from Feriado f", Feriado.class).getResultList());
        // Settings are limited to the main entidade of the context, so a row of another entidade
        // finds no setting in these lists and gets no acréscimos.
        listas.setEntidadesCorrecao(entidadeCorrecaoService.getAllEntidadesCorrecao(contextService.getEntidadePrincipal()).stream()
                .map(this::toDTO)
                .collect(Collectors.toList()));
        return listas;
    }

    /**
     * Fills the acréscimos of the row in place and returns it.
     */
    @Transactional(readOnly = true)
    public AcrescimoDTO calculaAcrescimos(AcrescimoDTO acrescimo, Optional<ListasNecessariasCalculaAcrescimoDTO> listasNecessarias) {
        // All four amounts are zeroed first, so every early return below leaves the row with zero
        // acréscimos rather than values from an earlier call.
        acrescimo.setValorCorrecao(BigDecimal.ZERO);
        acrescimo.setValorJuros(BigDecimal.ZERO);
        acrescimo.setValorMulta(BigDecimal.ZERO);
        acrescimo.setValorDesconto(BigDecimal.ZERO);

        LocalDate dataReferencia = Optional.ofNullable(acrescimo.getDataReferencia()).orElse(LocalDate.now());
        LocalDate dataVencimento = acrescimo.getDataVencimento();
        BigDecimal valor = Optional.ofNullable(acrescimo.getValor()).orElse(BigDecimal.ZERO);
        // Not overdue means the reference date is on or before the due date. A due date equal to
        // the reference date gives nothing, and so do a missing due date and a zero or negative
        // value.
        if (Objects.isNull(dataVencimento) || !dataReferencia.isAfter(dataVencimento) || valor.signum() <= 0) {
            return acrescimo;
        }
        Optional<EntidadeCorrecaoDTO> configuracao = getEntidadeCorrecao(acrescimo, listasNecessarias);
        if (configuracao.isEmpty()) {
            return acrescimo;
        }
        EntidadeCorrecaoDTO entidadeCorrecao = configuracao.get();
        // A row with no legal situation is treated as NO_EXERCICIO when deciding which indices
        // incide.
        SituacaoLegal situacaoLegal = Optional.ofNullable(acrescimo.getSituacaoLegal()).orElse(SituacaoLegal.NO_EXERCICIO);

        // Correção comes first because valorCorrigido, which is the base for juros or multa when
        // configured so, depends on it.
        BigDecimal correcao = incide(entidadeCorrecao.getEntidadeCorrecaoIndiceCorrecao(), situacaoLegal)
                ? calculaCorrecao(acrescimo, entidadeCorrecao, valor, dataReferencia) : BigDecimal.ZERO;
        BigDecimal valorCorrigido = valor.add(correcao);

        BigDecimal juros = BigDecimal.ZERO;
        if (incide(entidadeCorrecao.getEntidadeCorrecaoIndiceJuros(), situacaoLegal) && Objects.nonNull(entidadeCorrecao.getJuroMora())) {
            BigDecimal baseJuros = BaseJurosCorrecao.VALOR_CORRIGIDO.equals(entidadeCorrecao.getBaseJuros()) ? valorCorrigido : valor;
            // For example, base 1000, juroMora 1 and three months late give 1000 × 1 / 100 × 3 =
            // 30. Dividing by 100 always terminates, so divide without a scale cannot throw here.
            juros = baseJuros.multiply(entidadeCorrecao.getJuroMora()).divide(CEM)
                    .multiply(mesesDeAtraso(dataVencimento, dataReferencia, entidadeCorrecao.getMesJuros()));
        }

        BigDecimal multa = BigDecimal.ZERO;
        if (incide(entidadeCorrecao.getEntidadeCorrecaoIndiceMulta(), situacaoLegal) && Boolean.TRUE.equals(entidadeCorrecao.getMultaEspecial())) {
            BigDecimal baseMulta = BaseMultaCorrecao.VALOR_CORRIGIDO.equals(entidadeCorrecao.getBaseMulta()) ? valorCorrigido : valor;
            // Holidays come from the preloaded lists when they are given; otherwise they are
            // queried here, once per call.
            List<Feriado> feriados = listasNecessarias.map(ListasNecessariasCalculaAcrescimoDTO::getFeriados)
                    .orElseGet(() -> entityManager.createQuery("select f from Feriado f", Feriado.class).getResultList());
            // The special multa service returns a percentage, not an amount; multaDias and the
            // holidays are passed to it along with the two dates.
            BigDecimal percentual = calculoMultaEspecialService.calculaValorMultaEspecial(entidadeCorrecao.getCorrecaoMultaEspecial(),
                    dataVencimento, dataReferencia, entidadeCorrecao.getMultaDias(), feriados);
            // For example, a base of 1000 and a percentage of 2 give a multa of 20.
            multa = baseMulta.multiply(percentual).divide(CEM);
        }

        // Only the final amounts are rounded, half-even to two places; intermediate values keep
        // their full scale. For example, a correção of 12.345 is stored as 12.34.
        acrescimo.setValorCorrecao(centavos(correcao));
        acrescimo.setValorJuros(centavos(juros));
        acrescimo.setValorMulta(centavos(multa));
        return acrescimo;
    }

    /**
     * The acréscimos of every row as of today.
     */
    @Transactional(readOnly = true)
    public <T extends CalculaAcrescimoBaseDTO> List<T> calculaAcrescimos(List<T> debitos, Long formaPagamento) {
        return calculaAcrescimos(debitos, formaPagamento, LocalDate.now());
    }

    /**
     * Fills the acréscimos of every row (a tributo of a parcela, its principal in valorPrincipal) as
     * of the reference date and returns the same list.
     */
    @Transactional(readOnly = true)
    public <T extends CalculaAcrescimoBaseDTO> List<T> calculaAcrescimos(List<T> debitos, Long formaPagamento, LocalDate dataReferencia) {
        if (debitos.isEmpty()) {
            return debitos;
        }
        // The lists are built once per call and shared by every row, so the settings are queried
        // once however many rows there are.
        Optional<ListasNecessariasCalculaAcrescimoDTO> listas = Optional.of(createNecessariasCalculaAcrescimo());
        debitos.forEach(debito -> {
            // Each row is copied into a fresh AcrescimoDTO, with the due date serving as both the
            // current and the original due date. The row's launch date and forma de correção are
            // not copied, so correção uses the due date as its base and the setting's forma.
            AcrescimoDTO acrescimo = new AcrescimoDTO();
            acrescimo.setEntidade(debito.getEntidade());
            acrescimo.setExercicio(debito.getExercicio());
            DividaDTO divida = new DividaDTO();
            divida.setEntidade(debito.getEntidade());
            divida.setExercicio(debito.getExercicio());
            divida.setDivida(debito.getDivida());
            acrescimo.setDivida(divida);
            acrescimo.setTributo(debito.getTributo());
            acrescimo.setParcelado(debito.getParcelado());
            acrescimo.setDataVencimento(debito.getDataVencimento());
            acrescimo.setDataVencimentoOriginal(debito.getDataVencimento());
            acrescimo.setDataReferencia(dataReferencia);
            acrescimo.setFormaPagamento(formaPagamento);
            acrescimo.setValor(debito.getValorPrincipal());
            calculaAcrescimos(acrescimo, listas);
            // The results are written back onto the row, and all four discount amounts are reset
            // to zero.
            debito.setValorCorrecao(acrescimo.getValorCorrecao());
            debito.setValorJuros(acrescimo.getValorJuros());
            debito.setValorMulta(acrescimo.getValorMulta());
            debito.setValorDescontoPrincipal(BigDecimal.ZERO);
            debito.setValorDescontoJuros(BigDecimal.ZERO);
            debito.setValorDescontoMulta(BigDecimal.ZERO);
            debito.setValorDescontoCorrecao(BigDecimal.ZERO);
        });
        return debitos;
    }

    private Optional<EntidadeCorrecaoDTO> getEntidadeCorrecao(AcrescimoDTO acrescimo, Optional<ListasNecessariasCalculaAcrescimoDTO> listas) {
        // A row with no entidade uses the main entidade of the context.
        Long entidade = Optional.ofNullable(acrescimo.getEntidade()).orElseGet(contextService::getEntidadePrincipal);
        Long exercicio = acrescimo.getExercicio();
        Optional<Long> divida = Optional.ofNullable(acrescimo.getDivida()).map(DividaDTO::getDivida);
        if (listas.isPresent()) {
            List<EntidadeCorrecaoDTO> doExercicio = listas.get().getEntidadesCorrecao().stream()
                    .filter(dto -> Objects.equals(dto.getEntidade(), entidade) && Objects.equals(dto.getExercicio(), exercicio))
                    .collect(Collectors.toList());
            // A setting linked to the row's dívida code is preferred. With no dívida, or with no
            // link, the exercício's principal setting is used, the first in list order.
            Optional<EntidadeCorrecaoDTO> daDivida = divida.flatMap(codigo -> doExercicio.stream()
                    .filter(dto -> dto.getEntidadeCorrecaoDivida().stream()
                            .map(EntidadeCorrecaoDivida::getId)
                            .anyMatch(id -> Objects.equals(id.getDivida(), codigo)))
                    .findFirst());
            return daDivida.isPresent() ? daDivida
                    : doExercicio.stream().filter(dto -> Boolean.TRUE.equals(dto.getPrincipal())).findFirst();
        }
        // Without the lists, two repository lookups make the same choice: first by dívida, then
        // the principal setting.
        Optional<EntidadeCorrecao> encontrada = entidadeCorrecaoService.findByIdEntidadeAndIdExercicioAndIdDivida(entidade, exercicio, divida);
        if (encontrada.isEmpty()) {
            encontrada = entidadeCorrecaoService.getEntidadeCorrecaoPrincipal(entidade, exercicio);
        }
        return encontrada.map(this::toDTO);
    }

    private BigDecimal calculaCorrecao(AcrescimoDTO acrescimo, EntidadeCorrecaoDTO entidadeCorrecao, BigDecimal valor, LocalDate dataReferencia) {
        // A forma de correção id on the row overrides the setting's forma. An id that find does
        // not resolve also falls back to the setting's forma, because map turns the null into an
        // empty Optional.
        FormaCorrecao formaCorrecao = Optional.ofNullable(acrescimo.getFormaCorrecao())
                .map(id -> entityManager.find(FormaCorrecao.class, id))
                .orElse(entidadeCorrecao.getFormaCorrecao());
        if (Objects.isNull(formaCorrecao) || formaCorrecao.getIndices().isEmpty()) {
            return BigDecimal.ZERO;
        }
        // DATA_LANCAMENTO uses the launch date only when the row has one; otherwise the due date
        // is the base.
        LocalDate dataBase = TipoCorrecao.DATA_LANCAMENTO.equals(formaCorrecao.getTipoCorrecao()) && Objects.nonNull(acrescimo.getDataLancamento())
                ? acrescimo.getDataLancamento() : acrescimo.getDataVencimento();
        IndiceComposto indiceBase = CalculoCorrecaoUtils.getIndiceCompostoByData(formaCorrecao, dataBase);
        BigDecimal valorBase = CalculoCorrecaoUtils.getValorByIndiceCorrecao(indiceBase, dataBase).getValor();
        // The reference index is the first of the forma's indices whose period, both ends
        // included, holds the reference date; when none does, the base date's index is reused.
        IndiceComposto indiceReferencia = formaCorrecao.getIndices().stream()
                .filter(indice -> !dataReferencia.isBefore(indice.getDataInicial()) && !dataReferencia.isAfter(indice.getDataFinal()))
                .findFirst()
                .orElse(indiceBase);
        BigDecimal valorReferencia = CalculoCorrecaoUtils.getUltimoValorIndice(indiceReferencia, dataBase, dataReferencia).getValor();
        // A zero base value would make the ratio undefined, so it yields no correção instead of an
        // ArithmeticException.
        if (valorBase.signum() == 0) {
            return BigDecimal.ZERO;
        }
        // For example, valor 1000 with base index 2.0 and reference index 2.1 gives 1000 × 2.1 /
        // 2.0 = 1050, so the correção is 50; the ratio keeps ten decimal places.
        BigDecimal valorAtualizado = valor.multiply(valorReferencia).divide(valorBase, 10, RoundingMode.HALF_EVEN);
        BigDecimal correcao = valorAtualizado.subtract(valor);
        boolean sobreValorAtualizado = BaseCorrecaoMonetaria.VALOR_ATUALIZADO.equals(entidadeCorrecao.getBaseCorrecaoMonetaria());
        // In every branch a negative correção becomes zero, so a falling index never lowers the
        // debt; for example, indices going from 2.0 to 1.9 give zero.
        return correcao.signum() > 0 || sobreValorAtualizado ? correcao.max(BigDecimal.ZERO) : BigDecimal.ZERO;
    }

    private static BigDecimal mesesDeAtraso(LocalDate dataVencimento, LocalDate dataReferencia, TipoJuros tipoJuros) {
        if (TipoJuros.PRO_RATA.equals(tipoJuros)) {
            // PRO_RATA counts exact days over 30, to ten decimal places; for example, 45 days late
            // give 1.5 months.
            return BigDecimal.valueOf(ChronoUnit.DAYS.between(dataVencimento, dataReferencia)).divide(TRINTA, 10, RoundingMode.HALF_EVEN);
        }
        // Any type other than PRO_RATA, null included, counts whole months and adds one for any
        // days left over. For example, a due date on the 10th with a reference on the 11th two
        // months later gives 3.
        long meses = ChronoUnit.MONTHS.between(dataVencimento, dataReferencia);
        if (dataVencimento.plusMonths(meses).isBefore(dataReferencia)) {
            meses++;
        }
        return BigDecimal.valueOf(meses);
    }

    private static boolean incide(EntidadeCorrecaoIndice indice, SituacaoLegal situacaoLegal) {
        // A setting with no index for that acréscimo never incides, and a null answer from
        // incideNaSituacao counts as no.
        return Objects.nonNull(indice) && Boolean.TRUE.equals(indice.incideNaSituacao(situacaoLegal));
    }

    private static BigDecimal centavos(BigDecimal valor) {
        return valor.setScale(2, RoundingMode.HALF_EVEN);
    }

    /**
     * The DTO keeps the setting's relations; they are loaded here, inside the transaction, so the
     * calculation can read them later.
     */
    private EntidadeCorrecaoDTO toDTO(EntidadeCorrecao entidadeCorrecao) {
        // The lazy relations the calculation reads later are the dívida links, the special multa
        // periods and the values of every index of the forma de correção.
        Hibernate.initialize(entidadeCorrecao.getEntidadeCorrecaoDivida());
        Hibernate.initialize(entidadeCorrecao.getCorrecaoMultaEspecial());
        Optional.ofNullable(entidadeCorrecao.getFormaCorrecao()).ifPresent(formaCorrecao ->
                formaCorrecao.getIndices().forEach(indice -> Hibernate.initialize(indice.getIndiceCorrecao().getValores())));
        return EntidadeCorrecaoDTO.of(entidadeCorrecao);
    }
}
