/*
 * CRUD service for Livro keyed by the composite LivroId. It adds a save hook that calls the
 * entity's setLivroRegistroId, an optionally RSQL-filtered paged listing, and a summary lookup
 * handed to the repository. It also builds an ImprimirRelatorioDTO that pairs report 126 and the
 * parameters from LivroDividaAtivaParamLoader with three subreports sharing one filter on
 * entidade, exercício and livro.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.LivroId;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.SubReportDTO;
import br.com.ralronex.tributos.dto.SubReportItemDTO;
import br.com.ralronex.tributos.dto.dividaativa.LivroDTO;
import br.com.ralronex.tributos.report.loader.LivroDividaAtivaParamLoader;
import br.com.ralronex.tributos.repository.LivroRepository;

import com.google.common.collect.Sets;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class LivroService extends CrudService<Livro, LivroId> {

    private final LivroRepository livroRepository;

    private final LivroDividaAtivaParamLoader livroDividaAtivaParamLoader;

    LivroService(LivroRepository livroRepository, LivroDividaAtivaParamLoader livroDividaAtivaParamLoader) {
        this.livroRepository = livroRepository;
        this.livroDividaAtivaParamLoader = livroDividaAtivaParamLoader;
    }

    @Override
    protected void beforeSave(Livro entity, Authentication authentication) {
        super.beforeSave(entity, authentication);
        entity.setLivroRegistroId();
    }

    public Page<LivroDTO> getLivros(String search, Pageable page) {
        // StringUtils.isBlank treats null, empty and whitespace-only searches alike, and all of
        // them return the unfiltered page. Otherwise the RSQL text becomes a Specification built
        // with the inherited entity manager and no extra option.
        if (!StringUtils.isBlank(search)) {
            Specification<Livro> specification = Specification.where(
                    RsqlUtils.createSpecFrom(getEm(), Livro.class, search, Optional.empty()));
            return livroRepository.findAll(specification, page).map(LivroDTO::of);
        }
        return livroRepository.findAll(page).map(LivroDTO::of);
    }

    public LivroDTO getLivroResumo(Long entidade, Long exercicio, Long livro) {
        return livroRepository.getLivroResumo(entidade, exercicio, livro);
    }

    public ImprimirRelatorioDTO getImprimirLivro(Long entidade, Long exercicio, Long livro) {
        // The three ids are interpolated with %d into a literal condition string. For example 1, 7
        // and 5 give "(a.Entidade = 1 and a.Exercicio = 7 and a.livro = 5)", and a null Long would
        // appear as "null".
        String filtro = String.format("(a.Entidade = %d and a.Exercicio = %d and a.livro = %d)", entidade, exercicio, livro);

        ImprimirRelatorioDTO imprimirRelatorioDTO = new ImprimirRelatorioDTO();
        imprimirRelatorioDTO.setRelatorio(126);
        imprimirRelatorioDTO.setListParametros(livroDividaAtivaParamLoader.load(false));
        imprimirRelatorioDTO.setSubReports(createSubreportLivro(filtro));

        return imprimirRelatorioDTO;
    }

    private SubReportDTO createSubreportLivro(String filtro) {
        SubReportDTO subReportDTO = new SubReportDTO();
        // All three subreports receive the identical filter. They are held in a HashSet, so their
        // order is not preserved.
        subReportDTO.setItems(Sets.newHashSet(
                new SubReportItemDTO("TermoAbertura", filtro),
                new SubReportItemDTO("TermoEncerramento", filtro),
                new SubReportItemDTO("Registro", filtro)
        ));

        return subReportDTO;
    }
}
