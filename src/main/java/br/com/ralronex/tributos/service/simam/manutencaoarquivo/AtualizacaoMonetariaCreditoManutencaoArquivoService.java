/*
 * Plugs the credit monetary-update record into the shared maintenance flow. The listing comes from
 * the custom SIM-AM repository, while loads and saves go through
 * AtualizacaoMonetariaCreditoRepository. The checks cover credit number and year, update type
 * code, date and a positive amount, and the base class adds the lei/ato check. When saving, the
 * type code is converted into the TipoAtualizacaoCreditoSimAm constant the entity holds.
 */
package br.com.ralronex.tributos.service.simam.manutencaoarquivo;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCredito;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.AtualizacaoMonetariaCreditoMaDTO;
import br.com.ralronex.tributos.enums.TipoAtualizacaoCreditoSimAm;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoRepository;
import br.com.ralronex.tributos.repository.simam.ManutencaoArquivoSimAmCustomRepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class AtualizacaoMonetariaCreditoManutencaoArquivoService extends AbstractManutencaoArquivoSimAmService<AtualizacaoMonetariaCreditoMaDTO, AtualizacaoMonetariaCredito> {

    private final AtualizacaoMonetariaCreditoRepository atualizacaoMonetariaCreditoRepository;
    /**
     * Used here only for the listing; the base class keeps its own injected reference for the
     * lei/ato check.
     */
    private final ManutencaoArquivoSimAmCustomRepository manutencaoArquivoSimAmCustomRepository;

    public AtualizacaoMonetariaCreditoManutencaoArquivoService(AtualizacaoMonetariaCreditoRepository atualizacaoMonetariaCreditoRepository, ManutencaoArquivoSimAmCustomRepository manutencaoArquivoSimAmCustomRepository) {
        // Passes the DTO class so the base class rejects records of any other type sent here.
        super(AtualizacaoMonetariaCreditoMaDTO.class);
        this.atualizacaoMonetariaCreditoRepository = atualizacaoMonetariaCreditoRepository;
        this.manutencaoArquivoSimAmCustomRepository = manutencaoArquivoSimAmCustomRepository;
    }

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.ATUALIZACAO_MONETARIA_CREDITO;
    }

    @Override
    protected List<AtualizacaoMonetariaCreditoMaDTO> findArquivos(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        // Unlike the sibling services, the listing does not come from the entity's own repository.
        return manutencaoArquivoSimAmCustomRepository.findAtualizacoesMonetariasCreditoMa(entidade, dataInicial, dataFinal);
    }

    @Override
    protected CrudRepository<AtualizacaoMonetariaCredito, Long> getRepository() {
        return atualizacaoMonetariaCreditoRepository;
    }

    @Override
    protected Long getId(AtualizacaoMonetariaCreditoMaDTO arquivo) {
        // An id that is not found gives the record an error instead of creating a new entity.
        return arquivo.getIdTceAtualizamoneCred();
    }

    @Override
    protected void validar(AtualizacaoMonetariaCreditoMaDTO arquivo) {
        obrigatorio(arquivo, arquivo.getNrCredito(), "nrCredito");
        obrigatorio(arquivo, arquivo.getNrAnoCredito(), "nrAnoCredito");
        // Only the possible error matters here; the constant is looked up again in aplicar.
        codigo(arquivo, arquivo.getIdTipoAtualizacaoCredito(), TipoAtualizacaoCreditoSimAm::fromValue, "idTipoAtualizacaoCredito");
        obrigatorio(arquivo, arquivo.getDtAtualizacao(), "dtAtualizacao");
        positivo(arquivo, arquivo.getVlAtualizacao(), "vlAtualizacao");
    }

    @Override
    protected void aplicar(AtualizacaoMonetariaCreditoMaDTO arquivo, AtualizacaoMonetariaCredito registro) {
        registro.setNrCredito(arquivo.getNrCredito());
        registro.setNrAnoCredito(arquivo.getNrAnoCredito());
        // Converts the code again; it is known to convert because aplicar runs only when no record
        // in the batch has an error.
        registro.setTipoAtualizacaoCredito(TipoAtualizacaoCreditoSimAm.fromValue(arquivo.getIdTipoAtualizacaoCredito()));
        // The base class checked this lei/ato against the entidade before aplicar could run.
        registro.setCdControleLeiAto(arquivo.getCdControleLeiAto());
        registro.setDtAtualizacao(arquivo.getDtAtualizacao());
        registro.setVlAtualizacao(arquivo.getVlAtualizacao());
    }
}
