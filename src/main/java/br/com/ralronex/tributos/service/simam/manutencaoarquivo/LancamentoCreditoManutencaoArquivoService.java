/*
 * Supplies the type-specific parts of SIM-AM maintenance for credit postings, on top of
 * AbstractManutencaoArquivoSimAmService. validar requires the credit number, year, posting date
 * and a positive value, and it checks three numeric codes through their lookup methods. aplicar
 * writes the converted codes and the posting data onto LancamentoCredito. Listing uses the shared
 * custom repository and writing uses LancamentoCreditoRepository.
 */
package br.com.ralronex.tributos.service.simam.manutencaoarquivo;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.LancamentoCredito;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.TipoNaturezaCredito;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.LancamentoCreditoMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.simam.LancamentoCreditoRepository;
import br.com.ralronex.tributos.repository.simam.ManutencaoArquivoSimAmCustomRepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class LancamentoCreditoManutencaoArquivoService extends AbstractManutencaoArquivoSimAmService<LancamentoCreditoMaDTO, LancamentoCredito> {

    private final LancamentoCreditoRepository lancamentoCreditoRepository;
    /**
     * Shared with the other services; this one calls only findLancamentosCreditoMa.
     */
    private final ManutencaoArquivoSimAmCustomRepository manutencaoArquivoSimAmCustomRepository;

    public LancamentoCreditoManutencaoArquivoService(LancamentoCreditoRepository lancamentoCreditoRepository, ManutencaoArquivoSimAmCustomRepository manutencaoArquivoSimAmCustomRepository) {
        super(LancamentoCreditoMaDTO.class);
        this.lancamentoCreditoRepository = lancamentoCreditoRepository;
        this.manutencaoArquivoSimAmCustomRepository = manutencaoArquivoSimAmCustomRepository;
    }

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        // ManutencaoArquivoSimAmFactory stores this bean under this type, so it must be unique.
        return TipoRegistroSimAm.LANCAMENTO_CREDITO;
    }

    @Override
    protected List<LancamentoCreditoMaDTO> findArquivos(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        return manutencaoArquivoSimAmCustomRepository.findLancamentosCreditoMa(entidade, dataInicial, dataFinal);
    }

    @Override
    protected CrudRepository<LancamentoCredito, Long> getRepository() {
        return lancamentoCreditoRepository;
    }

    @Override
    protected Long getId(LancamentoCreditoMaDTO arquivo) {
        // idTceLancCredito is the posting's own id and differs from the reversal's
        // idTceLancCreditoEst.
        return arquivo.getIdTceLancCredito();
    }

    @Override
    protected void validar(LancamentoCreditoMaDTO arquivo) {
        obrigatorio(arquivo, arquivo.getNrCredito(), "nrCredito");
        obrigatorio(arquivo, arquivo.getNrAnoCredito(), "nrAnoCredito");
        // Each code is checked with the same conversion aplicar uses, so a code that passes here
        // converts there.
        codigo(arquivo, arquivo.getIdTipoNaturezaCredito(), TipoNaturezaCredito::fromValue, "idTipoNaturezaCredito");
        // intValue narrows the code before the lookup, unlike the other two codes.
        codigo(arquivo, arquivo.getIdTipoCredito(), codigo -> ClassificacaoTipoTributo.fromValue(codigo.intValue()), "idTipoCredito");
        codigo(arquivo, arquivo.getIdTipoOperacaoCredito(), TipoOperacaoCredito::fromValue, "idTipoOperacaoCredito");
        obrigatorio(arquivo, arquivo.getDtLancamento(), "dtLancamento");
        // The value must pass positivo, not just a presence check.
        positivo(arquivo, arquivo.getVlLancamento(), "vlLancamento");
    }

    @Override
    protected void aplicar(LancamentoCreditoMaDTO arquivo, LancamentoCredito registro) {
        // The codes are converted again here and rely on having passed validar, so a null
        // idTipoCredito would throw NullPointerException on intValue.
        registro.setTipoNaturezaCredito(TipoNaturezaCredito.fromValue(arquivo.getIdTipoNaturezaCredito()));
        registro.setTipoCredito(ClassificacaoTipoTributo.fromValue(arquivo.getIdTipoCredito().intValue()));
        registro.setTipoOperacaoCredito(TipoOperacaoCredito.fromValue(arquivo.getIdTipoOperacaoCredito()));
        // cdControleLeiAto is copied although no check covers it.
        registro.setCdControleLeiAto(arquivo.getCdControleLeiAto());
        registro.setDataLancamento(arquivo.getDtLancamento());
        registro.setVlLancamento(arquivo.getVlLancamento());
    }
}
