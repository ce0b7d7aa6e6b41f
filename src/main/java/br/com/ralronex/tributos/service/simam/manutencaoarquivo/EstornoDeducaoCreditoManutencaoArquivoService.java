/*
 * Supplies the type-specific parts of SIM-AM maintenance for reversals of credit deductions, on
 * top of AbstractManutencaoArquivoSimAmService. Listing and entity access use two different
 * repositories. EstornoDeducaoCreditoRepository provides the DTO query, and
 * EstornoDeducaoCreditoBatchRepository is the CRUD repository handed to the base class. Each row
 * is matched by idTceDeducaoCreditoEst, checked in validar and copied in aplicar.
 */
package br.com.ralronex.tributos.service.simam.manutencaoarquivo;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCredito;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoDeducaoCreditoMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoBatchRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoRepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class EstornoDeducaoCreditoManutencaoArquivoService extends AbstractManutencaoArquivoSimAmService<EstornoDeducaoCreditoMaDTO, EstornoDeducaoCredito> {

    /**
     * The batch repository is the CRUD repository given to the base class, not the one used for
     * listing.
     */
    private final EstornoDeducaoCreditoBatchRepository estornoDeducaoCreditoBatchRepository;
    private final EstornoDeducaoCreditoRepository estornoDeducaoCreditoRepository;

    public EstornoDeducaoCreditoManutencaoArquivoService(EstornoDeducaoCreditoBatchRepository estornoDeducaoCreditoBatchRepository, EstornoDeducaoCreditoRepository estornoDeducaoCreditoRepository) {
        super(EstornoDeducaoCreditoMaDTO.class);
        this.estornoDeducaoCreditoBatchRepository = estornoDeducaoCreditoBatchRepository;
        this.estornoDeducaoCreditoRepository = estornoDeducaoCreditoRepository;
    }

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.ESTORNO_DEDUCAO_CREDITO;
    }

    @Override
    protected List<EstornoDeducaoCreditoMaDTO> findArquivos(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        // Listing uses the plain repository even though getRepository returns the batch one.
        return estornoDeducaoCreditoRepository.findEstornosMa(entidade, dataInicial, dataFinal);
    }

    @Override
    protected CrudRepository<EstornoDeducaoCredito, Long> getRepository() {
        return estornoDeducaoCreditoBatchRepository;
    }

    @Override
    protected Long getId(EstornoDeducaoCreditoMaDTO arquivo) {
        // The id field is idTceDeducaoCreditoEst, without the DA suffix of the active-debt
        // variant.
        return arquivo.getIdTceDeducaoCreditoEst();
    }

    @Override
    protected void validar(EstornoDeducaoCreditoMaDTO arquivo) {
        obrigatorio(arquivo, arquivo.getNrDeducao(), "nrDeducao");
        obrigatorio(arquivo, arquivo.getNrAnoDeducao(), "nrAnoDeducao");
        obrigatorio(arquivo, arquivo.getDtEstorno(), "dtEstorno");
        // vlEstorno is checked with positivo instead of a presence check.
        positivo(arquivo, arquivo.getVlEstorno(), "vlEstorno");
        motivo(arquivo, arquivo.getDsMotivo(), false);
    }

    @Override
    protected void aplicar(EstornoDeducaoCreditoMaDTO arquivo, EstornoDeducaoCredito registro) {
        registro.setNrDeducao(arquivo.getNrDeducao());
        registro.setNrAnoDeducao(arquivo.getNrAnoDeducao());
        // cdControleLeiAto is copied without a check in validar.
        registro.setCdControleLeiAto(arquivo.getCdControleLeiAto());
        registro.setDtEstorno(arquivo.getDtEstorno());
        registro.setVlEstorno(arquivo.getVlEstorno());
        registro.setDsMotivo(arquivo.getDsMotivo());
    }
}
