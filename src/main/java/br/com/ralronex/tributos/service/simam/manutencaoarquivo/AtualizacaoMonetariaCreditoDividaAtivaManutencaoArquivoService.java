/*
 * Plugs the active-debt credit monetary-update record into the shared maintenance flow. It lists
 * through findLancamentosMa and loads by idTceAtualizamoneCredDA. It checks the debt number and
 * year, the update type code, the date and a positive amount. The type code is validated against
 * TipoAtualizacaoCreditoSimAm but stored as the raw code, unlike the credit variant, which stores
 * the enum constant.
 */
package br.com.ralronex.tributos.service.simam.manutencaoarquivo;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.AtualizacaoMonetariaCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.enums.TipoAtualizacaoCreditoSimAm;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoDARepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class AtualizacaoMonetariaCreditoDividaAtivaManutencaoArquivoService extends AbstractManutencaoArquivoSimAmService<AtualizacaoMonetariaCreditoDividaAtivaMaDTO, AtualizacaoMonetariaCreditoDA> {

    /**
     * Serves both the listing query and, through getRepository, the load and the save.
     */
    private final AtualizacaoMonetariaCreditoDARepository atualizacaoMonetariaCreditoDARepository;

    public AtualizacaoMonetariaCreditoDividaAtivaManutencaoArquivoService(AtualizacaoMonetariaCreditoDARepository atualizacaoMonetariaCreditoDARepository) {
        // Passes the DTO class so the base class rejects records of any other type sent here.
        super(AtualizacaoMonetariaCreditoDividaAtivaMaDTO.class);
        this.atualizacaoMonetariaCreditoDARepository = atualizacaoMonetariaCreditoDARepository;
    }

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA;
    }

    @Override
    protected List<AtualizacaoMonetariaCreditoDividaAtivaMaDTO> findArquivos(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        return atualizacaoMonetariaCreditoDARepository.findLancamentosMa(entidade, dataInicial, dataFinal);
    }

    @Override
    protected CrudRepository<AtualizacaoMonetariaCreditoDA, Long> getRepository() {
        return atualizacaoMonetariaCreditoDARepository;
    }

    @Override
    protected Long getId(AtualizacaoMonetariaCreditoDividaAtivaMaDTO arquivo) {
        // An id that is not found gives the record an error instead of creating a new entity.
        return arquivo.getIdTceAtualizamoneCredDA();
    }

    @Override
    protected void validar(AtualizacaoMonetariaCreditoDividaAtivaMaDTO arquivo) {
        obrigatorio(arquivo, arquivo.getNrDivida(), "nrDivida");
        obrigatorio(arquivo, arquivo.getNrAnoDivida(), "nrAnoDivida");
        // The returned constant is discarded; the call only records an error when the code is
        // missing or unknown.
        codigo(arquivo, arquivo.getIdTipoAtualizacaoCredito(), TipoAtualizacaoCreditoSimAm::fromValue, "idTipoAtualizacaoCredito");
        obrigatorio(arquivo, arquivo.getDtAtualizacao(), "dtAtualizacao");
        positivo(arquivo, arquivo.getVlAtualizacao(), "vlAtualizacao");
    }

    @Override
    protected void aplicar(AtualizacaoMonetariaCreditoDividaAtivaMaDTO arquivo, AtualizacaoMonetariaCreditoDA registro) {
        registro.setNrDivida(arquivo.getNrDivida());
        registro.setNrAnoDivida(arquivo.getNrAnoDivida());
        // Copied as the raw code; validar has already confirmed it converts to a
        // TipoAtualizacaoCreditoSimAm.
        registro.setIdTipoAtualizacaoCredito(arquivo.getIdTipoAtualizacaoCredito());
        // The base class checked this lei/ato against the entidade before aplicar could run.
        registro.setCdControleLeiAto(arquivo.getCdControleLeiAto());
        registro.setDtAtualizacao(arquivo.getDtAtualizacao());
        registro.setVlAtualizacao(arquivo.getVlAtualizacao());
    }
}
