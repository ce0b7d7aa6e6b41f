/*
 * Plugs the credit deduction record into the shared maintenance flow. It lists through
 * findLancamentosMa and loads by idTceDeducaoCredito. It checks the credit number and year, the
 * TipoDeducaoEnum code, the date and a positive value, and the reason is optional. When saving,
 * the code becomes the enum constant the entity holds.
 */
package br.com.ralronex.tributos.service.simam.manutencaoarquivo;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoDeducaoEnum;
import br.com.ralronex.tributos.domain.simam.DeducaoCredito;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DeducaoCreditoMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoRepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DeducaoCreditoManutencaoArquivoService extends AbstractManutencaoArquivoSimAmService<DeducaoCreditoMaDTO, DeducaoCredito> {

    private final DeducaoCreditoRepository deducaoCreditoRepository;

    public DeducaoCreditoManutencaoArquivoService(DeducaoCreditoRepository deducaoCreditoRepository) {
        // Passes the DTO class so the base class rejects records of any other type sent here.
        super(DeducaoCreditoMaDTO.class);
        this.deducaoCreditoRepository = deducaoCreditoRepository;
    }

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.DEDUCAO_CREDITO;
    }

    @Override
    protected List<DeducaoCreditoMaDTO> findArquivos(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        return deducaoCreditoRepository.findLancamentosMa(entidade, dataInicial, dataFinal);
    }

    @Override
    protected CrudRepository<DeducaoCredito, Long> getRepository() {
        return deducaoCreditoRepository;
    }

    @Override
    protected Long getId(DeducaoCreditoMaDTO arquivo) {
        // An id that is not found gives the record an error instead of creating a new entity.
        return arquivo.getIdTceDeducaoCredito();
    }

    @Override
    protected void validar(DeducaoCreditoMaDTO arquivo) {
        obrigatorio(arquivo, arquivo.getNrCredito(), "nrCredito");
        obrigatorio(arquivo, arquivo.getNrAnoCredito(), "nrAnoCredito");
        // Only the possible error matters here; aplicar converts the code again.
        codigo(arquivo, arquivo.getIdTipoDeducaoCredito(), TipoDeducaoEnum::fromValue, "idTipoDeducaoCredito");
        obrigatorio(arquivo, arquivo.getDtDeducao(), "dtDeducao");
        positivo(arquivo, arquivo.getVlDeducao(), "vlDeducao");
        // false: a missing reason is accepted, but one longer than 250 characters still fails.
        motivo(arquivo, arquivo.getDsMotivo(), false);
    }

    @Override
    protected void aplicar(DeducaoCreditoMaDTO arquivo, DeducaoCredito registro) {
        registro.setNrCredito(arquivo.getNrCredito());
        registro.setNrAnoCredito(arquivo.getNrAnoCredito());
        // Converts with no fallback, relying on validar having passed for every record in the
        // batch.
        registro.setIdTipoDeducaoCredito(TipoDeducaoEnum.fromValue(arquivo.getIdTipoDeducaoCredito()));
        registro.setCdControleLeiAto(arquivo.getCdControleLeiAto());
        registro.setDtDeducao(arquivo.getDtDeducao());
        registro.setVlDeducao(arquivo.getVlDeducao());
        // A null reason is copied as null, clearing any reason stored before.
        registro.setDsMotivo(arquivo.getDsMotivo());
    }
}
