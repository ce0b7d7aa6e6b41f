/*
 * Plugs the active-debt credit deduction record into the shared maintenance flow. It lists through
 * findLancamentosMa and loads by idTceDeducaoCreditoDA. It checks the debt number and year, the
 * TipoDeducaoEnum code, the date, a positive value and a required reason of at most 250
 * characters. When saving, the code becomes the enum constant the entity holds.
 */
package br.com.ralronex.tributos.service.simam.manutencaoarquivo;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoDeducaoEnum;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DeducaoCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoDividaAtivaRepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DeducaoCreditoDividaAtivaManutencaoArquivoService extends AbstractManutencaoArquivoSimAmService<DeducaoCreditoDividaAtivaMaDTO, DeducaoCreditoDividaAtiva> {

    private final DeducaoCreditoDividaAtivaRepository deducaoCreditoDividaAtivaRepository;

    public DeducaoCreditoDividaAtivaManutencaoArquivoService(DeducaoCreditoDividaAtivaRepository deducaoCreditoDividaAtivaRepository) {
        // Passes the DTO class so the base class rejects records of any other type sent here.
        super(DeducaoCreditoDividaAtivaMaDTO.class);
        this.deducaoCreditoDividaAtivaRepository = deducaoCreditoDividaAtivaRepository;
    }

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.DEDUCAO_CREDITO_DIVIDA_ATIVA;
    }

    @Override
    protected List<DeducaoCreditoDividaAtivaMaDTO> findArquivos(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        return deducaoCreditoDividaAtivaRepository.findLancamentosMa(entidade, dataInicial, dataFinal);
    }

    @Override
    protected CrudRepository<DeducaoCreditoDividaAtiva, Long> getRepository() {
        return deducaoCreditoDividaAtivaRepository;
    }

    @Override
    protected Long getId(DeducaoCreditoDividaAtivaMaDTO arquivo) {
        // An id that is not found gives the record an error instead of creating a new entity.
        return arquivo.getIdTceDeducaoCreditoDA();
    }

    @Override
    protected void validar(DeducaoCreditoDividaAtivaMaDTO arquivo) {
        obrigatorio(arquivo, arquivo.getNrDivida(), "nrDivida");
        obrigatorio(arquivo, arquivo.getNrAnoDivida(), "nrAnoDivida");
        // Only the possible error matters here; aplicar converts the code again.
        codigo(arquivo, arquivo.getIdTipoDeducaoCredito(), TipoDeducaoEnum::fromValue, "idTipoDeducaoCredito");
        obrigatorio(arquivo, arquivo.getDtDeducao(), "dtDeducao");
        positivo(arquivo, arquivo.getVlDeducao(), "vlDeducao");
        // true: a blank reason is an error here, while DeducaoCredito accepts a missing one.
        motivo(arquivo, arquivo.getDsMotivo(), true);
    }

    @Override
    protected void aplicar(DeducaoCreditoDividaAtivaMaDTO arquivo, DeducaoCreditoDividaAtiva registro) {
        registro.setNrDivida(arquivo.getNrDivida());
        registro.setNrAnoDivida(arquivo.getNrAnoDivida());
        // Converts with no fallback, relying on validar having passed for every record in the
        // batch.
        registro.setIdTipoDeducaoCredito(TipoDeducaoEnum.fromValue(arquivo.getIdTipoDeducaoCredito()));
        registro.setCdControleLeiAto(arquivo.getCdControleLeiAto());
        registro.setDtDeducao(arquivo.getDtDeducao());
        registro.setVlDeducao(arquivo.getVlDeducao());
        // The reason is copied as sent; validar has already capped it at 250 characters.
        registro.setDsMotivo(arquivo.getDsMotivo());
    }
}
