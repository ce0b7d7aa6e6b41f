/*
 * Adds payment lookup and validation for credit return items to the generic CRUD for
 * DevolucaoCreditoItem. findPagamentoByCamposBoleto sorts the trimmed term into one of three
 * shapes: pagamento/exercicio, a short all-digit number or a long all-digit number. It then finds
 * the payment either through PagamentoRepository or through the boleto and its PagamentoBoleto
 * link. Finally it checks the payment against the cadastro and its estorno state. Each failure
 * step raises EloValidationException with its own message.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoBoleto;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItem;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItemId;
import br.com.ralronex.tributos.dto.FiltroPagamentoDTO;
import br.com.ralronex.tributos.repository.BoletoRepository;
import br.com.ralronex.tributos.repository.PagamentoBoletoRepository;
import br.com.ralronex.tributos.repository.PagamentoRepository;

import java.util.Optional;
import java.util.regex.Pattern;

import org.springframework.stereotype.Service;

@Service
public class DevolucaoCreditoItemService extends CrudService<DevolucaoCreditoItem, DevolucaoCreditoItemId> {

    /**
     * All-digit terms of up to 17 characters are looked up as nosso número; longer ones, such as a
     * 44-digit barcode, are looked up as barcode or linha digitável.
     */
    private static final int MAX_DIGITOS_NOSSO_NUMERO = 17;
    private final PagamentoRepository pagamentoRepository;
    private final BoletoRepository boletoRepository;
    private final PagamentoBoletoRepository pagamentoBoletoRepository;

    public DevolucaoCreditoItemService(PagamentoRepository pagamentoRepository,
                                       BoletoRepository boletoRepository,
                                       PagamentoBoletoRepository pagamentoBoletoRepository) {
        this.pagamentoRepository = pagamentoRepository;
        this.boletoRepository = boletoRepository;
        this.pagamentoBoletoRepository = pagamentoBoletoRepository;
    }

    public Optional<Bloqueto> findByNossoNumero(String nossoNumero) {
        return boletoRepository.findByNossoNumero(nossoNumero);
    }

    public Optional<Bloqueto> findByCodigoBarrasOuLinhaDigitavel(String codigoBarras) {
        return boletoRepository.findByCodigoBarrasOuLinhaDigitavel(codigoBarras);
    }

    /**
     * Both patterns must match the whole trimmed term, so "123/45" becomes pagamento "123" and
     * exercicio "45". Any other all-digit term goes to the boleto lookups. Anything else,
     * including terms with dots, dashes or inner spaces, is rejected.
     */
    public Pagamento findPagamentoByCamposBoleto(String termo, Long entidade, Long cadastroGeral, Long tipoCadastro) {
        Optional<Pagamento> pagamento;
        FiltroPagamentoDTO filtro = new FiltroPagamentoDTO();
        String termoSemEspacos = termo.trim();
        boolean padraoPagamentoAno = Pattern.compile("\\d+\\/\\d+").matcher(termoSemEspacos).matches();
        boolean padraoNumerico = Pattern.compile("\\d+").matcher(termoSemEspacos).matches();

        if (padraoPagamentoAno || padraoNumerico) {
            if (padraoPagamentoAno) {
                String[] pagamentoAno = termoSemEspacos.split("/");
                filtro.setPagamento(pagamentoAno[0]);
                filtro.setExercicioPagamento(pagamentoAno[1]);
                // When several payments match the filter, only the first one returned is used.
                pagamento = pagamentoRepository.findPagamentos(entidade, filtro).stream().findFirst();
            } else {
                if (termoSemEspacos.length() <= MAX_DIGITOS_NOSSO_NUMERO) {
                    // The chain runs from nosso número to boleto, then to PagamentoBoleto and then
                    // to Pagamento; an empty result at any link leaves pagamento empty, which is
                    // reported below as not found.
                    Optional<PagamentoBoleto> pagamentoBoleto = findByNossoNumero(termoSemEspacos)
                            .flatMap(pagamentoBoletoRepository::findByBoleto);
                    pagamento = pagamentoBoleto.map(PagamentoBoleto::getPagamento);
                } else {
                    Optional<PagamentoBoleto> pagamentoBoleto = findByCodigoBarrasOuLinhaDigitavel(termoSemEspacos)
                            .flatMap(pagamentoBoletoRepository::findByBoleto);
                    pagamento = pagamentoBoleto.map(PagamentoBoleto::getPagamento);
                }
            }
        } else {
            throw new EloValidationException("Termo inválido para pesquisa.");
        }

        Pagamento pagamentoEncontrado = pagamento
                .orElseThrow(() -> new EloValidationException("Não foi encontrado Pagamento informado."));

        // The cadastro check runs before the estorno check, so a payment that fails both gets the
        // cadastro message.
        if (!validatePagamentoAssociadoCadastroGeral(pagamentoEncontrado, cadastroGeral, tipoCadastro)) {
            throw new EloValidationException("Pagamento não associado ao Cadastro");
        } else if (pagamentoEncontrado.validatePagamentoEstornado()) {
            throw new EloValidationException("Pagamento já está estornado");
        } else {
            return pagamentoEncontrado;
        }

    }

    /**
     * Every PagamentoDebito under the payment's boleto link must point to a parcel tributo with
     * both the given cadastro geral and the given tipo cadastro. allMatch returns true on an empty
     * stream, so a payment with no linked debts passes.
     */
    public Boolean validatePagamentoAssociadoCadastroGeral(Pagamento pagamento, Long cadastroGeral,
                                                           Long tipoCadastro) {
        return pagamento.getPagamentoBoleto().getPagamentosDebito().stream()
                .allMatch(pagamentoDebito -> pagamentoDebito.getId().getDebitoParcelaTributo().getCadastroGeral()
                        .equals(cadastroGeral)
                        && pagamentoDebito.getId().getDebitoParcelaTributo().getTipoCadastro().equals(tipoCadastro));
    }

}
