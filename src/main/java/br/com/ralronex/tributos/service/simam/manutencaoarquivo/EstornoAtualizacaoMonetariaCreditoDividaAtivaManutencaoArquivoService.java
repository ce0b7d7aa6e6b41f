/*
 * Supplies the type-specific parts of SIM-AM record maintenance for reversals of monetary updates
 * on active-debt credits, on top of AbstractManutencaoArquivoSimAmService. Rows are listed as DTOs
 * through the custom repository and matched to stored entities by the Long id from getId. validar
 * checks each row and aplicar copies it onto its EstornoAtualizacaoMonetariaCreditoDA, while the
 * CRUD repository from getRepository serves the entity side. ManutencaoArquivoSimAmFactory finds
 * this bean by the type that getTipoRegistroSimAm returns.
 */
package br.com.ralronex.tributos.service.simam.manutencaoarquivo;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaCreditoDACustomRepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaCreditoDARepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class EstornoAtualizacaoMonetariaCreditoDividaAtivaManutencaoArquivoService extends AbstractManutencaoArquivoSimAmService<EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO, EstornoAtualizacaoMonetariaCreditoDA> {

    private final EstornoAtualizacaoMonetariaCreditoDARepository estornoAtualizacaoMonetariaCreditoDARepository;
    /**
     * Used only for listing, where it returns DTOs rather than entities.
     */
    private final EstornoAtualizacaoMonetariaCreditoDACustomRepository estornoAtualizacaoMonetariaCreditoDACustomRepository;

    public EstornoAtualizacaoMonetariaCreditoDividaAtivaManutencaoArquivoService(EstornoAtualizacaoMonetariaCreditoDARepository estornoAtualizacaoMonetariaCreditoDARepository, EstornoAtualizacaoMonetariaCreditoDACustomRepository estornoAtualizacaoMonetariaCreditoDACustomRepository) {
        // The DTO class is the only type information this constructor hands to the base class.
        super(EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO.class);
        this.estornoAtualizacaoMonetariaCreditoDARepository = estornoAtualizacaoMonetariaCreditoDARepository;
        this.estornoAtualizacaoMonetariaCreditoDACustomRepository = estornoAtualizacaoMonetariaCreditoDACustomRepository;
    }

    /**
     * ManutencaoArquivoSimAmFactory keys its map by this value, so another service returning the
     * same type would replace this one there.
     */
    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA;
    }

    /**
     * Listing for the entity and date range is delegated entirely to the custom query
     * findEstornosMa, so its filters decide which rows appear.
     */
    @Override
    protected List<EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO> findArquivos(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        return estornoAtualizacaoMonetariaCreditoDACustomRepository.findEstornosMa(entidade, dataInicial, dataFinal);
    }

    @Override
    protected CrudRepository<EstornoAtualizacaoMonetariaCreditoDA, Long> getRepository() {
        return estornoAtualizacaoMonetariaCreditoDARepository;
    }

    /**
     * The Long id read from the DTO matches the Long key type of the CRUD repository below.
     */
    @Override
    protected Long getId(EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO arquivo) {
        return arquivo.getIdTceAtualizamoneCredDAEst();
    }

    @Override
    protected void validar(EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO arquivo) {
        // Each check receives the DTO itself plus the field name used to report a failure on it.
        obrigatorio(arquivo, arquivo.getNrAtualizacao(), "nrAtualizacao");
        obrigatorio(arquivo, arquivo.getNrAnoAtualizacao(), "nrAnoAtualizacao");
        obrigatorio(arquivo, arquivo.getDtEstorno(), "dtEstorno");
        // vlEstorno goes through positivo instead of obrigatorio.
        positivo(arquivo, arquivo.getVlEstorno(), "vlEstorno");
        // The flag is false here, while EstornoAtualizacaoMonetariaCreditoManutencaoArquivoService
        // passes true for the same field.
        motivo(arquivo, arquivo.getDsMotivo(), false);
    }

    @Override
    protected void aplicar(EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO arquivo, EstornoAtualizacaoMonetariaCreditoDA registro) {
        registro.setNrAtualizacao(arquivo.getNrAtualizacao());
        registro.setNrAnoAtualizacao(arquivo.getNrAnoAtualizacao());
        // cdControleLeiAto is copied although validar does not check it.
        registro.setCdControleLeiAto(arquivo.getCdControleLeiAto());
        registro.setDtEstorno(arquivo.getDtEstorno());
        registro.setVlEstorno(arquivo.getVlEstorno());
        registro.setDsMotivo(arquivo.getDsMotivo());
    }
}
