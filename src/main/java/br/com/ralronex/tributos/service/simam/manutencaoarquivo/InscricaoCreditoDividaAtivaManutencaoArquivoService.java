/*
 * Supplies the type-specific parts of SIM-AM maintenance for active-debt inscriptions, on top of
 * AbstractManutencaoArquivoSimAmService. Unlike the reversal services, rows carry three numeric
 * codes that validar checks against TipoNaturezaCredito, ClassificacaoTipoTributo and
 * TipoOperacaoCredito. aplicar then converts the same codes into those types on the entity.
 * Listing uses the shared custom repository and writing uses
 * InscricaoCreditoDividaAtivaRepository.
 */
package br.com.ralronex.tributos.service.simam.manutencaoarquivo;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.InscricaoCreditoDividaAtiva;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.TipoNaturezaCredito;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.InscricaoCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.simam.InscricaoCreditoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.ManutencaoArquivoSimAmCustomRepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class InscricaoCreditoDividaAtivaManutencaoArquivoService extends AbstractManutencaoArquivoSimAmService<InscricaoCreditoDividaAtivaMaDTO, InscricaoCreditoDividaAtiva> {

    private final InscricaoCreditoDividaAtivaRepository inscricaoCreditoDividaAtivaRepository;
    private final ManutencaoArquivoSimAmCustomRepository manutencaoArquivoSimAmCustomRepository;

    public InscricaoCreditoDividaAtivaManutencaoArquivoService(InscricaoCreditoDividaAtivaRepository inscricaoCreditoDividaAtivaRepository, ManutencaoArquivoSimAmCustomRepository manutencaoArquivoSimAmCustomRepository) {
        super(InscricaoCreditoDividaAtivaMaDTO.class);
        this.inscricaoCreditoDividaAtivaRepository = inscricaoCreditoDividaAtivaRepository;
        this.manutencaoArquivoSimAmCustomRepository = manutencaoArquivoSimAmCustomRepository;
    }

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.INSCRICAO_CREDITO_DIVIDA_ATIVA;
    }

    @Override
    protected List<InscricaoCreditoDividaAtivaMaDTO> findArquivos(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        return manutencaoArquivoSimAmCustomRepository.findInscricoesDividaAtivaMa(entidade, dataInicial, dataFinal);
    }

    @Override
    protected CrudRepository<InscricaoCreditoDividaAtiva, Long> getRepository() {
        return inscricaoCreditoDividaAtivaRepository;
    }

    @Override
    protected Long getId(InscricaoCreditoDividaAtivaMaDTO arquivo) {
        // idTceInscCreditoDA is the inscription's own id, which the inscription reversal service
        // does not use as its key.
        return arquivo.getIdTceInscCreditoDA();
    }

    @Override
    protected void validar(InscricaoCreditoDividaAtivaMaDTO arquivo) {
        obrigatorio(arquivo, arquivo.getNrDivida(), "nrDivida");
        obrigatorio(arquivo, arquivo.getNrAnoDivida(), "nrAnoDivida");
        // nrAnoInscricao is required alongside the debt year.
        obrigatorio(arquivo, arquivo.getNrAnoInscricao(), "nrAnoInscricao");
        // codigo receives a converter so that it can check the raw code against the same lookup
        // that aplicar later uses to build the value.
        codigo(arquivo, arquivo.getIdTipoNaturezaCredito(), TipoNaturezaCredito::fromValue, "idTipoNaturezaCredito");
        // This code is narrowed with intValue before the lookup, while the other two codes are
        // passed as they are.
        codigo(arquivo, arquivo.getIdTipoCredito(), codigo -> ClassificacaoTipoTributo.fromValue(codigo.intValue()), "idTipoCredito");
        codigo(arquivo, arquivo.getIdTipoOperacaoCredito(), TipoOperacaoCredito::fromValue, "idTipoOperacaoCredito");
        // No presence check covers nrAnoBase, nrCredito or nrAnoCredito, although aplicar copies
        // them.
        obrigatorio(arquivo, arquivo.getDtInscricao(), "dtInscricao");
        positivo(arquivo, arquivo.getVlInscricao(), "vlInscricao");
    }

    @Override
    protected void aplicar(InscricaoCreditoDividaAtivaMaDTO arquivo, InscricaoCreditoDividaAtiva registro) {
        // The first six fields are copied as given, and the three codes are converted below.
        registro.setNrDivida(arquivo.getNrDivida());
        registro.setNrAnoDivida(arquivo.getNrAnoDivida());
        registro.setNrAnoInscricao(arquivo.getNrAnoInscricao());
        registro.setNrAnoBase(arquivo.getNrAnoBase());
        registro.setNrCredito(arquivo.getNrCredito());
        registro.setNrAnoCredito(arquivo.getNrAnoCredito());
        // fromValue runs again here, so aplicar only works on rows whose codes passed validar.
        registro.setTipoNaturezaCredito(TipoNaturezaCredito.fromValue(arquivo.getIdTipoNaturezaCredito()));
        // idTipoCredito is unboxed with intValue, so a null value throws NullPointerException at
        // this point.
        registro.setTipoCredito(ClassificacaoTipoTributo.fromValue(arquivo.getIdTipoCredito().intValue()));
        registro.setTipoOperacaoCredito(TipoOperacaoCredito.fromValue(arquivo.getIdTipoOperacaoCredito()));
        registro.setCdControleLeiAto(arquivo.getCdControleLeiAto());
        registro.setDataInscricao(arquivo.getDtInscricao());
        registro.setValorInscricao(arquivo.getVlInscricao());
    }
}
