/*
 * Supplies the type-specific parts of SIM-AM maintenance for reversals of monetary updates on
 * credits, on top of AbstractManutencaoArquivoSimAmService. Listing goes through
 * ManutencaoArquivoSimAmCustomRepository, which several sibling services share, and entity access
 * goes through EstornoAtualizacaoCreditoRepository. Each DTO is matched by getId, checked by
 * validar and copied by aplicar onto its EstornoAtualizacaoMonetariaCredito.
 */
package br.com.ralronex.tributos.service.simam.manutencaoarquivo;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCredito;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoAtualizacaoMonetariaCreditoMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoCreditoRepository;
import br.com.ralronex.tributos.repository.simam.ManutencaoArquivoSimAmCustomRepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class EstornoAtualizacaoMonetariaCreditoManutencaoArquivoService extends AbstractManutencaoArquivoSimAmService<EstornoAtualizacaoMonetariaCreditoMaDTO, EstornoAtualizacaoMonetariaCredito> {

    private final EstornoAtualizacaoCreditoRepository estornoAtualizacaoCreditoRepository;
    /**
     * The shared custom repository exposes one finder per record type; this service uses only
     * findEstornosAtualizacaoMonetariaCreditoMa.
     */
    private final ManutencaoArquivoSimAmCustomRepository manutencaoArquivoSimAmCustomRepository;

    public EstornoAtualizacaoMonetariaCreditoManutencaoArquivoService(EstornoAtualizacaoCreditoRepository estornoAtualizacaoCreditoRepository, ManutencaoArquivoSimAmCustomRepository manutencaoArquivoSimAmCustomRepository) {
        super(EstornoAtualizacaoMonetariaCreditoMaDTO.class);
        this.estornoAtualizacaoCreditoRepository = estornoAtualizacaoCreditoRepository;
        this.manutencaoArquivoSimAmCustomRepository = manutencaoArquivoSimAmCustomRepository;
    }

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        // This value is the key ManutencaoArquivoSimAmFactory stores this bean under, so it must
        // differ from the one the debt variant returns.
        return TipoRegistroSimAm.ESTORNO_ATUALIZACAO_MONETARIA_CREDITO;
    }

    @Override
    protected List<EstornoAtualizacaoMonetariaCreditoMaDTO> findArquivos(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        return manutencaoArquivoSimAmCustomRepository.findEstornosAtualizacaoMonetariaCreditoMa(entidade, dataInicial, dataFinal);
    }

    @Override
    protected CrudRepository<EstornoAtualizacaoMonetariaCredito, Long> getRepository() {
        return estornoAtualizacaoCreditoRepository;
    }

    @Override
    protected Long getId(EstornoAtualizacaoMonetariaCreditoMaDTO arquivo) {
        // The id comes from idTceAtualizamoneCredEst, not the DA id used by the active-debt
        // variant.
        return arquivo.getIdTceAtualizamoneCredEst();
    }

    @Override
    protected void validar(EstornoAtualizacaoMonetariaCreditoMaDTO arquivo) {
        obrigatorio(arquivo, arquivo.getNrAtualizacao(), "nrAtualizacao");
        obrigatorio(arquivo, arquivo.getNrAnoAtualizacao(), "nrAnoAtualizacao");
        obrigatorio(arquivo, arquivo.getDtEstorno(), "dtEstorno");
        positivo(arquivo, arquivo.getVlEstorno(), "vlEstorno");
        // This is the only shown service that passes true to motivo; the others pass false.
        motivo(arquivo, arquivo.getDsMotivo(), true);
    }

    @Override
    protected void aplicar(EstornoAtualizacaoMonetariaCreditoMaDTO arquivo, EstornoAtualizacaoMonetariaCredito registro) {
        registro.setNrAtualizacao(arquivo.getNrAtualizacao());
        registro.setNrAnoAtualizacao(arquivo.getNrAnoAtualizacao());
        // cdControleLeiAto is written without being checked in validar.
        registro.setCdControleLeiAto(arquivo.getCdControleLeiAto());
        registro.setDtEstorno(arquivo.getDtEstorno());
        registro.setVlEstorno(arquivo.getVlEstorno());
        registro.setDsMotivo(arquivo.getDsMotivo());
    }
}
