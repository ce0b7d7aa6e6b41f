/*
 * Runs Hibernate Search full-text queries over the cadastro entities with faceted navigation.
 * getTipoCadastroByFacets picks the entity class from the chosen tipo de cadastro, and
 * searchEntities builds the query on it, enables faceting on every facet in play, selects the
 * chosen values and applies paging. getFacetsDisponiveis then reads the counts from that query's
 * facet manager and lists every value, marking whether it is chosen.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.FacetDTO;
import br.com.ralronex.tributos.dto.SelectedFacetDTO;
import br.com.ralronex.tributos.hibernatesearch.domain.HibernateSearchParams;
import br.com.ralronex.tributos.hibernatesearch.facet.FacetCadastroGeral;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.lucene.search.Query;
import org.hibernate.search.jpa.FullTextQuery;
import org.hibernate.search.query.engine.spi.FacetManager;
import org.hibernate.search.query.facet.Facet;
import org.hibernate.search.query.facet.FacetSortOrder;
import org.hibernate.search.query.facet.FacetingRequest;
import org.springframework.stereotype.Service;

/**
 * Full-text searches of the cadastro index with facets: the chosen facet values narrow the hits and
 * every facet is counted over them.
 */
@Service
public class HibernateSearchService {

    /**
     * The entity to search: a single chosen tipo de cadastro with an entity of its own narrows the
     * search to it, otherwise every cadastro is searched.
     */
    public Class<?> getTipoCadastroByFacets(List<SelectedFacetDTO> facets) {
        // Only selections of the tipo de cadastro facet count; distinct makes IMOBILIARIO chosen
        // twice still a single type.
        List<String> tipos = facets.stream()
            .filter(facet -> FacetCadastroGeral.TIPO_CADASTRO.getName().equals(facet.getFacetName()))
            .map(SelectedFacetDTO::getFacetValue)
            .distinct()
            .collect(Collectors.toList());
        // Two different types chosen, or one without an entity of its own, fall through to
        // CadastroGeral; IMOBILIARIO and MOBILIARIO together search every cadastro.
        if (tipos.size() == 1) {
            if (TipoCadastro.IMOBILIARIO.name().equals(tipos.get(0))) {
                return CadastroImobiliario.class;
            }
            if (TipoCadastro.MOBILIARIO.name().equals(tipos.get(0))) {
                return CadastroMobiliario.class;
            }
        }
        return CadastroGeral.class;
    }

    /**
     * The query over the params' entity, paged, with faceting on the params' facets and on the
     * chosen ones; the chosen values are selected, which narrows the hits to them.
     */
    public FullTextQuery searchEntities(HibernateSearchParams params, Query query, List<SelectedFacetDTO> selecionados) {
        FullTextQuery fullTextQuery = params.getFullTextEntityManager().createFullTextQuery(query, params.getEntityClass());
        FacetManager facetManager = fullTextQuery.getFacetManager();
        Set<String> nomes = new LinkedHashSet<>();
        params.getFacets().forEach(facet -> nomes.add(facet.getName()));
        // Chosen facets are enabled even when the params don't list them, but only names
        // FacetCadastroGeral knows; the set keeps each name once, in first-seen order.
        selecionados.stream().map(SelectedFacetDTO::getFacetName).filter(nome -> FacetCadastroGeral.fromName(nome) != null).forEach(nomes::add);
        // Every faceting request is enabled before any facet is read or selected in the loop
        // below.
        nomes.forEach(nome -> facetManager.enableFaceting(facetingRequest(params, nome)));
        nomes.forEach(nome -> {
            // The values of this facet that equal a chosen value for the same facet name, compared
            // with Objects.equals.
            List<Facet> escolhidos = facetManager.getFacets(nome).stream()
                .filter(facet -> selecionados.stream().anyMatch(selecionado -> nome.equals(selecionado.getFacetName())
                    && Objects.equals(facet.getValue(), selecionado.getFacetValue())))
                .collect(Collectors.toList());
            if (!escolhidos.isEmpty()) {
                facetManager.getFacetGroup(nome).selectFacets(escolhidos.toArray(new Facet[0]));
            } else if (selecionados.stream().anyMatch(selecionado -> nome.equals(selecionado.getFacetName()))) {
                // A chosen value no hit has: nothing can match it.
                facetManager.getFacetGroup(nome).selectFacets();
                fullTextQuery.setMaxResults(0);
            }
        });
        if (params.getPageable().isPaged()) {
            // The pageable offset is a long and is cast to int here; an unpaged request sets
            // neither first nor max results.
            fullTextQuery.setFirstResult((int) params.getPageable().getOffset());
            // Without this check the page size would overwrite the zero set above and bring back
            // hits for a value that matched nothing.
            if (!Integer.valueOf(0).equals(fullTextQuery.getMaxResults())) {
                fullTextQuery.setMaxResults(params.getPageable().getPageSize());
            }
        }
        return fullTextQuery;
    }

    /**
     * Every value of the facets with its hit count, chosen ones marked.
     */
    public List<FacetDTO> getFacetsDisponiveis(FacetManager facetManager, List<FacetCadastroGeral> facets, List<SelectedFacetDTO> selecionados) {
        // Facets come out in the order of the given list and, within one facet, by count
        // descending as requested in facetingRequest; only values with at least one hit appear.
        return facets.stream()
            .flatMap(facet -> facetManager.getFacets(facet.getName()).stream())
            .map(facet -> new FacetDTO(facet.getFacetingName(), facet.getValue(), facet.getCount(),
                selecionados.stream().anyMatch(selecionado -> facet.getFacetingName().equals(selecionado.getFacetName())
                    && facet.getValue().equals(selecionado.getFacetValue()))))
            .collect(Collectors.toList());
    }

    private static FacetingRequest facetingRequest(HibernateSearchParams params, String nome) {
        // The facet is counted on the index field of the same name, one entry per distinct value,
        // sorted by count descending, with zero-count values left out.
        return params.getQueryBuilder().facet().name(nome).onField(nome).discrete()
            .orderedBy(FacetSortOrder.COUNT_DESC).includeZeroCounts(false).createFacetingRequest();
    }
}
