/*
 * Transfers property records for the ITBI debts settled by a payment. validaTransferenciaItbi
 * finds the payment's ITBI debts, resolves each one to its ImobiliarioItbi and then to the
 * matching CadastroGeral. For each pair found, transfereItbi records a transfer observation,
 * removes exemptions and saves the cadastro, then replaces its owners and marks the ITBI as
 * transferred. The private helpers run inside the transaction opened by validaTransferenciaItbi.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.ImobiliarioItbi;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.ProprietarioItbi;
import br.com.ralronex.tributos.domain.TipoProprietarioItbi;
import br.com.ralronex.tributos.dto.DebitoIdDTO;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransferenciaItbiService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransferenciaItbiService.class);

    private final PagamentoService pagamentoService;
    private final ItbiService itbiService;
    private final CadastroGeralObservacaoService cadastroGeralObservacaoService;
    private final CadastroGeralService cadastroGeralService;
    private final ProprietarioService proprietarioService;

    public TransferenciaItbiService(PagamentoService pagamentoService,
                                    ItbiService itbiService,
                                    CadastroGeralObservacaoService cadastroGeralObservacaoService,
                                    CadastroGeralService cadastroGeralService,
                                    ProprietarioService proprietarioService) {
        this.pagamentoService = pagamentoService;
        this.itbiService = itbiService;
        this.cadastroGeralObservacaoService = cadastroGeralObservacaoService;
        this.cadastroGeralService = cadastroGeralService;
        this.proprietarioService = proprietarioService;
    }

    /**
     * Spring opens one transaction here, and the private helpers are plain calls inside it. A
     * runtime exception on any ITBI therefore rolls back every ITBI of this payment, including
     * those already processed.
     */
    @Transactional
    public void validaTransferenciaItbi(final Pagamento pagamento) {
        LOGGER.debug("Verificando transferência de ITBI do pagamento {}/{}", pagamento.getId().getPagamento(), pagamento.getId().getExercicioPagamento());
        final List<DebitoIdDTO> debitosId = pagamentoService.findIdDebitoItbiListByPagamento(pagamento);

        // A payment with no ITBI debts does nothing.
        if (!debitosId.isEmpty()) {
            LOGGER.info("Encontrados {} débitos para o pagamento {}/{}",
                    debitosId.size(), pagamento.getId().getPagamento(), pagamento.getId().getExercicioPagamento());
            debitosId.forEach(debito -> LOGGER.debug("-> {}", debito));

            // Debts whose ITBI lookup returns null are dropped. For example, 3 debts with one
            // unmatched give 2 ITBIs.
            final List<ImobiliarioItbi> imobiliarioItbis = debitosId
                    .stream()
                    .map(itbiService::findImobiliarioItbiByDebito)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            LOGGER.info("Encontrados {} ITBIs para transferência", imobiliarioItbis.size());
            imobiliarioItbis.forEach(imobiliarioItbi -> {
                LOGGER.info("Processando ITBI {}/{} do cadastro {}", imobiliarioItbi.getCodigoItbi(), imobiliarioItbi.getExercicio(), imobiliarioItbi.getCadastroGeral());
                // When no cadastro matches the ITBI's type and number, that ITBI is only logged
                // and left untransferred, and the loop moves on.
                final Optional<CadastroGeral> cadastroGeral = cadastroGeralService.findByTipoCadastroAndCadastroGeral(imobiliarioItbi.getTipoCadastro(), imobiliarioItbi.getCadastroGeral());
                if(cadastroGeral.isPresent()) {
                    LOGGER.info("Identificado cadastro {} com id {}", cadastroGeral.get().getCadastroGeral(), cadastroGeral.get().getId());
                    this.transfereItbi(imobiliarioItbi, cadastroGeral.get());
                } else {
                    LOGGER.info(String.format("Não foi possível efetuar a transferência do ITBI(%s) devido ao cadastro geral %s estar em exclusão lógica.", imobiliarioItbi.getId(), imobiliarioItbi.getCadastroGeral()));
                }
            });
        }
    }

    private void transfereItbi(final ImobiliarioItbi imobiliarioItbi, final CadastroGeral cadastroGeral) {
        // Only owners typed ATUAL become the cadastro's owners. VENDEDOR and COMPRADOR entries
        // feed only the observation text.
        final List<ProprietarioItbi> proprietariosAtuais = imobiliarioItbi.getProprietarios().stream()
                .filter(proprietarioItbi -> TipoProprietarioItbi.ATUAL.equals(proprietarioItbi.getId().getTipoProprietarioItbi()))
                .collect(Collectors.toList());

        LOGGER.info("Transferindo ITBI número {}/{} do cadastro geral {} com id {}",
                imobiliarioItbi.getCodigoItbi(), imobiliarioItbi.getExercicio(), imobiliarioItbi.getCadastroGeral(), cadastroGeral.getId());

        // The cadastro is saved inside this call, before the owners are replaced on the next step.
        atualizaObservacao(cadastroGeral, imobiliarioItbi);

        proprietarioService.atualizaProprietarios(cadastroGeral, proprietariosAtuais);

        itbiService.atualizaSituacaoItbiParaTransferido(imobiliarioItbi);
    }

    /**
     * The text names the sellers and buyers recorded on the ITBI, not the owners currently on the
     * cadastro.
     */
    private void atualizaObservacao(final CadastroGeral cadastroGeral, final ImobiliarioItbi imobiliarioItbi) {
        final String vendedores = imobiliarioItbi.getProprietarios().stream()
                .filter(proprietarioItbi -> TipoProprietarioItbi.VENDEDOR.equals(proprietarioItbi.getId()
                .getTipoProprietarioItbi())).map(vendedor -> vendedor.getId().getPessoa().getNome())
                .collect(Collectors.joining(","));

        final String compradores = imobiliarioItbi.getProprietarios()
                .stream().filter(proprietarioItbi -> TipoProprietarioItbi.COMPRADOR
                        .equals(proprietarioItbi.getId().getTipoProprietarioItbi()))
                .map(comprador -> comprador.getId().getPessoa().getNome())
                .collect(Collectors.joining(","));

        // With cadastro 123, sellers A and B and buyer C, the text is the heading for 123, a line
        // break, "A,B", "PARA O(S) COMPRADOR(ES):" and "C.". An empty side leaves an empty line.
        String textoObservacao = String.format("TRANSFERÊNCIA DE PROPRIEDADE DO CADASTRO %d, PROPRIETÁRIO(S) ATUAL(IS):%n%s%nPARA O(S) COMPRADOR(ES):%n%s.", cadastroGeral.getCadastroGeral(), vendedores, compradores);
        if (cadastroGeral.possuiIsencaoCadastrada()){
            final Long idIsencaoPadrao = 0L;
            final String isencoes = cadastroGeral.getCadastroGeralIsencoes()
                    .stream().map(isencao -> isencao.getId().toString())
                    .collect(Collectors.joining(","));
            final String observacaoIsencao = String.format("%nRETIRADA(S) ISENÇÃO(ÕES) (%s) CONFORME PROCESSO DE ITBI Nº NÚMERO ITBI (%s).", isencoes, imobiliarioItbi.getId());
            textoObservacao = textoObservacao.concat(observacaoIsencao);
            // Every exemption link whose exemption id is above 0 is removed, so exemptions 0, 4
            // and 9 leave only 0. The ids listed in the text were taken before this, from each
            // link's own id.
            cadastroGeral.getCadastroGeralIsencoes().removeIf(cadastroGeralIsencao -> cadastroGeralIsencao.getIsencao().getId() > idIsencaoPadrao);
        }
        // The observation and the exemption removals are persisted together by the save below.
        cadastroGeral.getObservacoes()
                .add(cadastroGeralObservacaoService.geraObservacao(cadastroGeral, textoObservacao, "SISTEMA"));
        cadastroGeralService.save(cadastroGeral, null);
    }
}
