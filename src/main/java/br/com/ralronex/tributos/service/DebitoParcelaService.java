package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;

import java.time.LocalDate;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class DebitoParcelaService extends CrudService<DebitoParcela, DebitoParcelaId> {

    private final SituacaoParcelaService situacaoParcelaService;

    public Optional<DebitoParcela> findByDebitoParcela(Long entidade, Long exercicio, Long tipoCadastro, Long cadastroGeral,
                                                       Long divida, Long subDivida, Long parcela) {
        return findById(DebitoParcelaId.builder().entidade(entidade).exercicio(exercicio).tipoCadastro(tipoCadastro)
                .cadastroGeral(cadastroGeral).divida(divida).subDivida(subDivida).parcela(parcela).build());
    }

    /**
     * The parcela becomes PAGO as of today.
     */
    @Transactional
    public DebitoParcela pagarParcela(DebitoParcela debitoParcela) {
        debitoParcela.setSituacaoDebito(situacaoParcelaService.getSituacaoPaga());
        debitoParcela.setDataSituacao(LocalDate.now());
        return save(debitoParcela, null);
    }

    /**
     * The parcela goes back to the situation its payment reversal gives (open) as of today.
     */
    @Transactional
    public DebitoParcela abrirParcela(DebitoParcela debitoParcela) {
        debitoParcela.setSituacaoDebito(situacaoParcelaService.getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum.ESTORNO_PAGAMENTO,
                debitoParcela.getSituacaoDebito()));
        debitoParcela.setDataSituacao(LocalDate.now());
        return save(debitoParcela, null);
    }
}
