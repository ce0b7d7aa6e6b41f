/*
 * Records and lists the audit history of operations on a certidão de dívida ativa Documento. Each
 * salva method starts from preparaHistoricoGenerico, which stamps the documento, the current time,
 * the current user's id and name, and the operação. Debit-level operations add the debit id,
 * tributo and parcela through preparaHistoricoDebitoGenerico before the entry is saved. Reads
 * return the history of one documento page by page, newest first.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.CertidaoDividaAtivaHistorico;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.dto.CertidaoDividaAtivaHistoricoDTO;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.enums.CertidaoDividaAtivaHistoricoOperacaoEnum;
import br.com.ralronex.tributos.repository.CertidaoDividaAtivaHistoricoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDateTime;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CertidaoDividaAtivaHistoricoService {

    private final CertidaoDividaAtivaHistoricoRepository certidaoDividaAtivaHistoricoRepository;

    public CertidaoDividaAtivaHistoricoService(CertidaoDividaAtivaHistoricoRepository certidaoDividaAtivaHistoricoRepository) {
        this.certidaoDividaAtivaHistoricoRepository = certidaoDividaAtivaHistoricoRepository;
    }

    /**
     * The repository filters by documento id and orders by data; map converts each entity to a DTO
     * and keeps the page number, size and total.
     */
    public Page<CertidaoDividaAtivaHistoricoDTO> getHistoricosPaginadosOrderByDataDesc(Long idDocumento, Pageable pageable) {
        Page<CertidaoDividaAtivaHistorico> certidaoDividaAtivaHistoricos
                = certidaoDividaAtivaHistoricoRepository.findByDocumentoIdOrderByDataDesc(idDocumento, pageable);
        Page<CertidaoDividaAtivaHistoricoDTO> certidaoDividaAtivaHistoricoDTOs
                = certidaoDividaAtivaHistoricos.map(certidaoDividaAtivaHistoricoElemento
                -> CertidaoDividaAtivaHistoricoDTO.from(certidaoDividaAtivaHistoricoElemento));
        return certidaoDividaAtivaHistoricoDTOs;
    }

    /**
     * The caller chooses the operação, and the given pessoa is attached to the entry.
     */
    public void salvaHistoricoOperacaoPessoa(Documento documento, CertidaoDividaAtivaHistoricoOperacaoEnum operacao,
                                             Pessoa pessoa) {
        CertidaoDividaAtivaHistorico certidaoDividaAtivaHistorico = preparaHistoricoGenerico(documento, operacao);
        certidaoDividaAtivaHistorico.setPessoa(pessoa);
        certidaoDividaAtivaHistoricoRepository.save(certidaoDividaAtivaHistorico);
    }

    /**
     * Stores a CANCELAMENTO entry that carries the cancellation observação.
     */
    public void salvaHistoricoOperacaoCancelamento(Documento documento, String observacaoCancelamento) {
        CertidaoDividaAtivaHistorico certidaoDividaAtivaHistorico = preparaHistoricoGenerico(documento,
                CertidaoDividaAtivaHistoricoOperacaoEnum.CANCELAMENTO);
        certidaoDividaAtivaHistorico.setObservacaoCancelamento(observacaoCancelamento);
        certidaoDividaAtivaHistoricoRepository.save(certidaoDividaAtivaHistorico);
    }

    /**
     * Stores a REMOCAO_DEBITO entry that identifies the removed item by debit id, tributo and
     * parcela.
     */
    public void salvaHistoricoOperacaoRemocaoDebito(Documento documento, DocumentoItemDividaAtiva documentoItemDividaAtiva) {
        CertidaoDividaAtivaHistorico certidaoDividaAtivaHistorico = preparaHistoricoDebitoGenerico(documento,
                CertidaoDividaAtivaHistoricoOperacaoEnum.REMOCAO_DEBITO, documentoItemDividaAtiva);
        certidaoDividaAtivaHistoricoRepository.save(certidaoDividaAtivaHistorico);
    }

    /**
     * Stores an ATUALIZACAO_VALOR entry with both the previous and the updated amounts.
     */
    public void salvaHistoricoOperacaoAtualizacaoValor(Documento documento, DocumentoItemDividaAtiva documentoItemDividaAtiva,
                                                       AcrescimoDTO acrescimoDTO) {
        CertidaoDividaAtivaHistorico certidaoDividaAtivaHistorico = preparaHistoricoDebitoGenerico(documento,
                CertidaoDividaAtivaHistoricoOperacaoEnum.ATUALIZACAO_VALOR, documentoItemDividaAtiva);

        // The anterior values are read from the item as it is now, so this method must run before
        // the item takes acrescimoDTO's values; otherwise both sides would match.
        certidaoDividaAtivaHistorico.setValorAnterior(documentoItemDividaAtiva.getValor());
        certidaoDividaAtivaHistorico.setValorMultaAnterior(documentoItemDividaAtiva.getValorMulta());
        certidaoDividaAtivaHistorico.setValorJurosAnterior(documentoItemDividaAtiva.getValorJuros());
        certidaoDividaAtivaHistorico.setValorCorrecaoAnterior(documentoItemDividaAtiva.getValorCorrecao());

        // The atualizado values come from acrescimoDTO: valor, multa, juros and correção.
        certidaoDividaAtivaHistorico.setValorAtualizado(acrescimoDTO.getValor());
        certidaoDividaAtivaHistorico.setValorMultaAtualizado(acrescimoDTO.getValorMulta());
        certidaoDividaAtivaHistorico.setValorJurosAtualizado(acrescimoDTO.getValorJuros());
        certidaoDividaAtivaHistorico.setValorCorrecaoAtualizado(acrescimoDTO.getValorCorrecao());

        certidaoDividaAtivaHistoricoRepository.save(certidaoDividaAtivaHistorico);
    }

    private CertidaoDividaAtivaHistorico preparaHistoricoDebitoGenerico(Documento documento,
                                                                        CertidaoDividaAtivaHistoricoOperacaoEnum operacao,
                                                                        DocumentoItemDividaAtiva documentoItemDividaAtiva) {
        CertidaoDividaAtivaHistorico certidaoDividaAtivaHistorico = preparaHistoricoGenerico(documento, operacao);
        // Requires the item to have a Debito; only the debit's id is stored.
        certidaoDividaAtivaHistorico.setIdDebito(documentoItemDividaAtiva.getDebito().getId());
        certidaoDividaAtivaHistorico.setTributo(documentoItemDividaAtiva.getTributo());
        certidaoDividaAtivaHistorico.setParcela(documentoItemDividaAtiva.getParcela());

        return certidaoDividaAtivaHistorico;
    }

    private CertidaoDividaAtivaHistorico preparaHistoricoGenerico(Documento documento,
                                                                  CertidaoDividaAtivaHistoricoOperacaoEnum operacao) {
        CertidaoDividaAtivaHistorico certidaoDividaAtivaHistorico = new CertidaoDividaAtivaHistorico();
        certidaoDividaAtivaHistorico.setDocumento(documento);
        // The timestamp is taken at preparation, just before the save, and the user id and name
        // come from SecurityUtils for the current user.
        certidaoDividaAtivaHistorico.setData(LocalDateTime.now());
        certidaoDividaAtivaHistorico.setIdUsuario(SecurityUtils.getUserId());
        certidaoDividaAtivaHistorico.setNomeUsuario(SecurityUtils.getUserName());
        certidaoDividaAtivaHistorico.setOperacao(operacao);

        return certidaoDividaAtivaHistorico;
    }

}
