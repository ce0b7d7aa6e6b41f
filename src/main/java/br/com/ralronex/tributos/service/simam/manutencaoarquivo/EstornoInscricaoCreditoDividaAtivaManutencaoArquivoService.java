/*
 * Supplies the type-specific parts of SIM-AM maintenance for reversals of active-debt
 * inscriptions, on top of AbstractManutencaoArquivoSimAmService. The shared
 * ManutencaoArquivoSimAmCustomRepository lists DTOs for an entity and date range.
 * EstornoInscricaoDividaAtivaRepository is the CRUD side for EstornoInscricaoCreditoDividaAtiva.
 * Rows are identified by idTceInscCreditoDAEst, checked in validar and copied in aplicar.
 */
package br.com.ralronex.tributos.service.simam.manutencaoarquivo;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoInscricaoCreditoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoInscricaoCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.simam.EstornoInscricaoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.ManutencaoArquivoSimAmCustomRepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class EstornoInscricaoCreditoDividaAtivaManutencaoArquivoService extends AbstractManutencaoArquivoSimAmService<EstornoInscricaoCreditoDividaAtivaMaDTO, EstornoInscricaoCreditoDividaAtiva> {

    private final EstornoInscricaoDividaAtivaRepository estornoInscricaoDividaAtivaRepository;
    /**
     * Shared with other maintenance services; only the inscription reversal finder is used here.
     */
    private final ManutencaoArquivoSimAmCustomRepository manutencaoArquivoSimAmCustomRepository;

    public EstornoInscricaoCreditoDividaAtivaManutencaoArquivoService(EstornoInscricaoDividaAtivaRepository estornoInscricaoDividaAtivaRepository, ManutencaoArquivoSimAmCustomRepository manutencaoArquivoSimAmCustomRepository) {
        super(EstornoInscricaoCreditoDividaAtivaMaDTO.class);
        this.estornoInscricaoDividaAtivaRepository = estornoInscricaoDividaAtivaRepository;
        this.manutencaoArquivoSimAmCustomRepository = manutencaoArquivoSimAmCustomRepository;
    }

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        // ManutencaoArquivoSimAmFactory registers this bean under this type, so the value must be
        // unique among services.
        return TipoRegistroSimAm.ESTORNO_INSCRICAO_CREDITO_DIVIDA_ATIVA;
    }

    @Override
    protected List<EstornoInscricaoCreditoDividaAtivaMaDTO> findArquivos(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        return manutencaoArquivoSimAmCustomRepository.findEstornosInscricaoDividaAtivaMa(entidade, dataInicial, dataFinal);
    }

    @Override
    protected CrudRepository<EstornoInscricaoCreditoDividaAtiva, Long> getRepository() {
        return estornoInscricaoDividaAtivaRepository;
    }

    @Override
    protected Long getId(EstornoInscricaoCreditoDividaAtivaMaDTO arquivo) {
        // The reversal row's own id is idTceInscCreditoDAEst, which differs from the inscription
        // id idTceInscCreditoDA.
        return arquivo.getIdTceInscCreditoDAEst();
    }

    @Override
    protected void validar(EstornoInscricaoCreditoDividaAtivaMaDTO arquivo) {
        // The reversed inscription is referenced by debt number and year, so both are required.
        obrigatorio(arquivo, arquivo.getNrDivida(), "nrDivida");
        obrigatorio(arquivo, arquivo.getNrAnoDivida(), "nrAnoDivida");
        obrigatorio(arquivo, arquivo.getDtEstorno(), "dtEstorno");
        positivo(arquivo, arquivo.getVlEstorno(), "vlEstorno");
        // motivo is called with false, as in most sibling services.
        motivo(arquivo, arquivo.getDsMotivo(), false);
    }

    @Override
    protected void aplicar(EstornoInscricaoCreditoDividaAtivaMaDTO arquivo, EstornoInscricaoCreditoDividaAtiva registro) {
        registro.setNrDivida(arquivo.getNrDivida());
        registro.setNrAnoDivida(arquivo.getNrAnoDivida());
        // cdControleLeiAto is written although validar leaves it unchecked.
        registro.setCdControleLeiAto(arquivo.getCdControleLeiAto());
        registro.setDtEstorno(arquivo.getDtEstorno());
        registro.setVlEstorno(arquivo.getVlEstorno());
        registro.setDsMotivo(arquivo.getDsMotivo());
    }
}
