/*
 * Turns each chunk item, a map from LivroRegistro to the parcela tributos inscribed under it, into
 * LivroParcelaTributo rows and moves the matching debt parcelas to dívida ativa. beforeStep must
 * run before write, because write reads the englobaDebitos flag from the job execution context
 * through the saved StepExecution.
 */
package br.com.ralronex.tributos.batch.createlivrodividaativa;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.LivroParcelaTributo;
import br.com.ralronex.tributos.domain.LivroParcelaTributoId;
import br.com.ralronex.tributos.domain.LivroRegistro;
import br.com.ralronex.tributos.dto.SituacaoLegal;
import br.com.ralronex.tributos.dto.dividaativa.GeraLivroDebitoParcelaTributoDTO;
import br.com.ralronex.tributos.repository.GeraLivroRepository;
import br.com.ralronex.tributos.service.LivroParcelaTributoService;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

/**
 * Inscribes the parcela tributos under the registros the processor saved: each one is recorded in
 * the book with its values at inscription, and its parcela goes to dívida ativa with the book,
 * folha and inscription number.
 */
@Component
@StepScope
public class LivroDividaAtivaBatchWriter implements ItemWriter<Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>>> {

    private final LivroParcelaTributoService livroParcelaTributoService;

    private final GeraLivroRepository geraLivroRepository;

    private final EntityManager entityManager;

    /**
     * Set by beforeStep. Step scope gives each step execution its own writer, so this field refers
     * to the running execution.
     */
    private StepExecution stepExecution;

    public LivroDividaAtivaBatchWriter(LivroParcelaTributoService livroParcelaTributoService, GeraLivroRepository geraLivroRepository,
                                       EntityManager entityManager) {
        this.livroParcelaTributoService = livroParcelaTributoService;
        this.geraLivroRepository = geraLivroRepository;
        this.entityManager = entityManager;
    }

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>>> items) {
        // Read once per chunk. When the key is absent the value is null, which counts as false for
        // novaSubDivida below and is passed on as null to updateDebitoParcela.
        Boolean englobaDebitos = (Boolean) stepExecution.getJobExecution().getExecutionContext().get("englobaDebitos");
        items.forEach(registros -> registros.forEach((registro, tributos) -> tributos.forEach(tributo -> {
            LivroParcelaTributoId id = new LivroParcelaTributoId();
            id.setLivroRegistro(registro);
            // getReference builds an entity proxy from the id alone, so filling the key needs no
            // select of the DebitoParcelaTributo.
            id.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, tributo.getIdDebitoParcelaTributo()));
            LivroParcelaTributo livroParcelaTributo = new LivroParcelaTributo();
            livroParcelaTributo.setId(id);
            livroParcelaTributo.setSituacaoLegal(SituacaoLegal.DIVIDA_ATIVA);
            // The original and the current value both start as the DTO's principal; interest, fine
            // and correction are copied separately.
            livroParcelaTributo.setValorOriginal(tributo.getValorPrincipal());
            livroParcelaTributo.setValor(tributo.getValorPrincipal());
            livroParcelaTributo.setValorJuros(tributo.getValorJuros());
            livroParcelaTributo.setValorMulta(tributo.getValorMulta());
            livroParcelaTributo.setValorCorrecao(tributo.getValorCorrecao());
            if (Boolean.TRUE.equals(englobaDebitos)) {
                livroParcelaTributo.setNovaSubDivida(tributo.getSubDivida());
            }
            livroParcelaTributoService.save(livroParcelaTributo, null);
            // The parcela is updated once per tributo, after that tributo's row is saved, so a
            // parcela with several tributos receives this call several times with the same
            // registro and situation code.
            geraLivroRepository.updateDebitoParcela(tributo.getDebitoParcelaId(), registro, SituacaoLegal.DIVIDA_ATIVA.getCodigo(),
                    tributo.getSituacao(), englobaDebitos);
        })));
        // flush sends the chunk's pending inserts and updates now, so database errors are raised
        // inside write rather than later at commit.
        entityManager.flush();
    }
}
