/*
 * Extends the CRUD service for convênios by hooking beforeSave. The hook first replaces the
 * referenced bank account and the send and return file models with the stored entities by id. It
 * then validates that the carteira is present for the BB seven-position barcode type, and that
 * online boleto registration is only requested for supported banks. Two query methods pass
 * straight through to the repository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ModeloArquivo;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;
import br.com.ralronex.tributos.dto.ConvenioDTO;
import br.com.ralronex.tributos.repository.ContaBancariaRepository;
import br.com.ralronex.tributos.repository.ConvenioRepository;
import br.com.ralronex.tributos.repository.ModeloArquivoRepository;
import br.com.ralronex.tributos.service.exception.ConvenioNaoSuportaRegistroOnlineException;

import java.util.Arrays;
import java.util.List;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class ConvenioService extends CrudService<Convenio, Long> {

    private final ContaBancariaRepository contaBancariaRepository;
    private final ModeloArquivoRepository modeloArquivoRepository;
    private final ConvenioRepository convenioRepository;

    public ConvenioService(
            ContaBancariaRepository contaBancariaRepository, ModeloArquivoRepository modeloArquivoRepository,
            ConvenioRepository convenioRepository
    ) {
        this.contaBancariaRepository = contaBancariaRepository;
        this.modeloArquivoRepository = modeloArquivoRepository;
        this.convenioRepository = convenioRepository;
    }

    /**
     * Delegates directly to the repository, which returns DTOs.
     */
    public List<ConvenioDTO> findByEntidadeAndDescricao(Long entidade, String descricao) {
        return this.convenioRepository.findByEntidadeAndDescricao(entidade, descricao);
    }

    /**
     * Skipped when the bank or the flag is null. A flag of false passes for any bank; true
     * requires the bank id to be one of the four listed codes, otherwise
     * ConvenioNaoSuportaRegistroOnlineException is thrown.
     */
    private void validateRegistraBoletoOnline(Convenio convenio) {
        if (convenio.getBanco() == null || convenio.getRegistraBoletoOnline() == null) {
            return;
        }

        List<Long> bancos = Arrays.asList(
                Banco.CODIGO_BANCO_BRASIL,
                Banco.CODIGO_BRADESCO,
                Banco.CODIGO_CAIXA_ECONOMICA,
                Banco.CODIGO_SICREDI);

        if (convenio.getRegistraBoletoOnline() && !bancos.contains(convenio.getBanco().getId())) {
            throw new ConvenioNaoSuportaRegistroOnlineException();
        }
    }

    /**
     * Only BOLETO_BANCARIO_BB_CONVENIO_7_POSICOES needs a carteira, and the failure is an
     * IllegalArgumentException. A null barcode type passes.
     */
    private void validateCarteira(Convenio convenio) {
        TipoCodigoBarras tipoCodigoBarras = convenio.getTipoCodigoBarras();
        if (tipoCodigoBarras == null) {
            return;
        }
        if (
                tipoCodigoBarras.equals(TipoCodigoBarras.BOLETO_BANCARIO_BB_CONVENIO_7_POSICOES)
                        && convenio.getCarteira() == null
        ) {
            throw new IllegalArgumentException(
                    "A carteira é obrigatória para este tipo de código de barras."
            );
        }
    }

    /**
     * Replaced only when an id is present; an account object without an id is left as sent.
     */
    private void reloadContaBancaria(Convenio convenio) {
        if (convenio.getContaBancaria() != null && convenio.getContaBancaria().getId() != null) {
            convenio.setContaBancaria(this.contaBancariaRepository.findOne(convenio.getContaBancaria().getId()));
        }
    }

    /**
     * The send and return models are reloaded independently, each only when it has an id.
     */
    private void reloadModelosArquivos(Convenio convenio) {
        if (convenio.getModeloArquivoEnvio() != null && convenio.getModeloArquivoEnvio().getId() != null) {
            convenio.setModeloArquivoEnvio(
                    this.modeloArquivoRepository.findOne(convenio.getModeloArquivoEnvio().getId())
            );
        }
        if (convenio.getModeloArquivoRetorno() != null && convenio.getModeloArquivoRetorno().getId() != null) {
            convenio.setModeloArquivoRetorno(
                    this.modeloArquivoRepository.findOne(convenio.getModeloArquivoRetorno().getId())
            );
        }
    }

    /**
     * References are reloaded before validation runs. The parent beforeSave comes last, so it sees
     * the reloaded entities and is reached only when both validations pass.
     */
    @Override
    protected void beforeSave(Convenio entity, Authentication authentication) {
        reloadContaBancaria(entity);
        reloadModelosArquivos(entity);
        validateCarteira(entity);
        validateRegistraBoletoOnline(entity);
        super.beforeSave(entity, authentication);
    }

    /**
     * Delegates directly to the repository lookup.
     */
    public Convenio findByEntidadeAndNumeroConvenioAndBancoId(Long entidade, String numeroConvenio, Long idBanco) {
        return this.convenioRepository
                .findByEntidadeAndNumeroConvenioAndBancoId(entidade, numeroConvenio, idBanco);
    }
}
