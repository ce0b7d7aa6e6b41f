/*
 * Supplies the type-specific parts of SIM-AM maintenance for reversals of credit postings, on top
 * of AbstractManutencaoArquivoSimAmService. The shared ManutencaoArquivoSimAmCustomRepository
 * lists DTOs for an entity and date range. EstornoLancamentoCreditoRepository is the CRUD side for
 * EstornoLancamentoCredito. Rows are matched by idTceLancCreditoEst, checked in validar and copied
 * in aplicar.
 */
package br.com.ralronex.tributos.service.simam.manutencaoarquivo;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoLancamentoCredito;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoLancamentoCreditoMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.simam.EstornoLancamentoCreditoRepository;
import br.com.ralronex.tributos.repository.simam.ManutencaoArquivoSimAmCustomRepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class EstornoLancamentoCreditoManutencaoArquivoService extends AbstractManutencaoArquivoSimAmService<EstornoLancamentoCreditoMaDTO, EstornoLancamentoCredito> {

    private final EstornoLancamentoCreditoRepository estornoLancamentoCreditoRepository;
    /**
     * Shared with other services; only findEstornosLancamentoCreditoMa is used here.
     */
    private final ManutencaoArquivoSimAmCustomRepository manutencaoArquivoSimAmCustomRepository;

    public EstornoLancamentoCreditoManutencaoArquivoService(EstornoLancamentoCreditoRepository estornoLancamentoCreditoRepository, ManutencaoArquivoSimAmCustomRepository manutencaoArquivoSimAmCustomRepository) {
        super(EstornoLancamentoCreditoMaDTO.class);
        this.estornoLancamentoCreditoRepository = estornoLancamentoCreditoRepository;
        this.manutencaoArquivoSimAmCustomRepository = manutencaoArquivoSimAmCustomRepository;
    }

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        // The factory registers this bean under this type, so no other service may return it.
        return TipoRegistroSimAm.ESTORNO_LANCAMENTO_CREDITO;
    }

    @Override
    protected List<EstornoLancamentoCreditoMaDTO> findArquivos(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        return manutencaoArquivoSimAmCustomRepository.findEstornosLancamentoCreditoMa(entidade, dataInicial, dataFinal);
    }

    @Override
    protected CrudRepository<EstornoLancamentoCredito, Long> getRepository() {
        return estornoLancamentoCreditoRepository;
    }

    @Override
    protected Long getId(EstornoLancamentoCreditoMaDTO arquivo) {
        // The reversal's id is idTceLancCreditoEst, distinct from idTceLancCredito of the posting
        // itself.
        return arquivo.getIdTceLancCreditoEst();
    }

    @Override
    protected void validar(EstornoLancamentoCreditoMaDTO arquivo) {
        // The reversed credit is referenced by number and year, so both are required.
        obrigatorio(arquivo, arquivo.getNrCredito(), "nrCredito");
        obrigatorio(arquivo, arquivo.getNrAnoCredito(), "nrAnoCredito");
        obrigatorio(arquivo, arquivo.getDtEstorno(), "dtEstorno");
        // positivo is applied to vlEstorno instead of a presence check.
        positivo(arquivo, arquivo.getVlEstorno(), "vlEstorno");
        motivo(arquivo, arquivo.getDsMotivo(), false);
    }

    @Override
    protected void aplicar(EstornoLancamentoCreditoMaDTO arquivo, EstornoLancamentoCredito registro) {
        registro.setNrCredito(arquivo.getNrCredito());
        registro.setNrAnoCredito(arquivo.getNrAnoCredito());
        // cdControleLeiAto is copied with no check in validar.
        registro.setCdControleLeiAto(arquivo.getCdControleLeiAto());
        registro.setDtEstorno(arquivo.getDtEstorno());
        registro.setVlEstorno(arquivo.getVlEstorno());
        registro.setDsMotivo(arquivo.getDsMotivo());
    }
}
