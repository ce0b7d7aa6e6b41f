/*
 * Supplies the type-specific parts of SIM-AM maintenance for reversals of deductions on
 * active-debt credits, on top of AbstractManutencaoArquivoSimAmService. One repository serves both
 * roles: it lists DTOs for an entity and date range, and it is the CRUD repository for
 * EstornoDeducaoCreditoDividaAtiva. Rows are keyed by idTceDeducaoCreditoDAEst, checked in validar
 * and copied field by field in aplicar.
 */
package br.com.ralronex.tributos.service.simam.manutencaoarquivo;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoDeducaoCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoDividaAtivaRepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class EstornoDeducaoCreditoDividaAtivaManutencaoArquivoService extends AbstractManutencaoArquivoSimAmService<EstornoDeducaoCreditoDividaAtivaMaDTO, EstornoDeducaoCreditoDividaAtiva> {

    private final EstornoDeducaoCreditoDividaAtivaRepository estornoDeducaoCreditoDividaAtivaRepository;

    public EstornoDeducaoCreditoDividaAtivaManutencaoArquivoService(EstornoDeducaoCreditoDividaAtivaRepository estornoDeducaoCreditoDividaAtivaRepository) {
        super(EstornoDeducaoCreditoDividaAtivaMaDTO.class);
        // The single repository is kept for both listing and writing.
        this.estornoDeducaoCreditoDividaAtivaRepository = estornoDeducaoCreditoDividaAtivaRepository;
    }

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA;
    }

    @Override
    protected List<EstornoDeducaoCreditoDividaAtivaMaDTO> findArquivos(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        // The same repository that getRepository returns also provides the DTO listing query.
        return estornoDeducaoCreditoDividaAtivaRepository.findEstornosMa(entidade, dataInicial, dataFinal);
    }

    @Override
    protected CrudRepository<EstornoDeducaoCreditoDividaAtiva, Long> getRepository() {
        return estornoDeducaoCreditoDividaAtivaRepository;
    }

    @Override
    protected Long getId(EstornoDeducaoCreditoDividaAtivaMaDTO arquivo) {
        return arquivo.getIdTceDeducaoCreditoDAEst();
    }

    @Override
    protected void validar(EstornoDeducaoCreditoDividaAtivaMaDTO arquivo) {
        // Deductions are identified by number and year, so both are required.
        obrigatorio(arquivo, arquivo.getNrDeducao(), "nrDeducao");
        obrigatorio(arquivo, arquivo.getNrAnoDeducao(), "nrAnoDeducao");
        obrigatorio(arquivo, arquivo.getDtEstorno(), "dtEstorno");
        positivo(arquivo, arquivo.getVlEstorno(), "vlEstorno");
        // The false flag matches the other deduction reversal service.
        motivo(arquivo, arquivo.getDsMotivo(), false);
    }

    @Override
    protected void aplicar(EstornoDeducaoCreditoDividaAtivaMaDTO arquivo, EstornoDeducaoCreditoDividaAtiva registro) {
        registro.setNrDeducao(arquivo.getNrDeducao());
        registro.setNrAnoDeducao(arquivo.getNrAnoDeducao());
        // cdControleLeiAto is not among the checked fields.
        registro.setCdControleLeiAto(arquivo.getCdControleLeiAto());
        registro.setDtEstorno(arquivo.getDtEstorno());
        registro.setVlEstorno(arquivo.getVlEstorno());
        registro.setDsMotivo(arquivo.getDsMotivo());
    }
}
