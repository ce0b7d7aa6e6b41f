/*
 * Searches taxpayer credits page by page and lists the refunds made against a single credit. The
 * credit search builds one JPQL fragment from the filter DTO, binds the filter's date parameters
 * to both a count query and a projection query, and returns a Page. Refunds are read with native
 * SQL through JDBC named parameters and mapped onto DevolucaoCreditoDTO.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.CreditoContribuintePesquisaDTO;
import br.com.ralronex.tributos.dto.FiltroCreditoContribuinteDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoDTO;
import br.com.ralronex.tributos.repository.CreditoContribuinteCustom;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.hibernate.transform.Transformers;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class CreditoContribuinteRepositoryImpl implements CreditoContribuinteCustom {

	private final NamedParameterJdbcTemplate jdbcTemplate;
	private final EntityManager entityManager;

	public CreditoContribuinteRepositoryImpl(NamedParameterJdbcTemplate jdbcTemplate, EntityManager entityManager) {
		this.jdbcTemplate = jdbcTemplate;
		this.entityManager = entityManager;
	}

	@Override
	public Page<CreditoContribuintePesquisaDTO> findCreditos(FiltroCreditoContribuinteDTO filtroCreditoContribuinte, Pageable pageable) {
		// WHERE is always written, so buildFiltro must return a non-empty condition.
		String sqlFrom = String.format(" from CreditoContribuinte credito " +
				" join credito.contaBancaria contaBancaria " +
				"where %s ", filtroCreditoContribuinte.buildFiltro());

		// The correlated subquery totals the item amounts for each credit and yields null when a
		// credit has no items. The ordering is fixed here, so the Pageable's sort is never
		// applied.
		String sqlCreditos = String.format(" select credito.id.entidade as entidade, " +
				"credito.id.exercicio as exercicio, " +
				"credito.id.creditoContribuinte as creditoContribuinte, " +
				"credito.lote.id.lote as lote, " +
				"credito.lote.id.exercicio as exercicioLote, " +
				" credito.dataMovimento as dataMovimento, " +
				" credito.dataPagamento as dataPagamento, " +
				" (select sum(item.valorLancado) from CreditoContribuinteItem item where item.creditoContribuinte = credito) as valorCredito, " +
				" credito.sequenciaArquivo as sequenciaArquivo " +
				" %s " +
				" order by credito.id.exercicio desc, credito.id.creditoContribuinte desc ", sqlFrom);

		String sqlCount = String.format(" select count(1) %s ", sqlFrom);

		// Each query has its own parameter set, so the date filters are bound twice: once here for
		// the count and again below for the page.
		TypedQuery<Long> queryCount = entityManager.createQuery(sqlCount, Long.class);
		setFiltroDatas(queryCount, filtroCreditoContribuinte);
		Long quantidadeTotal = queryCount.getSingleResult();

		// Untyped, because Hibernate's aliasToBean transformer does the mapping to
		// CreditoContribuintePesquisaDTO.
		Query query = entityManager.createQuery(sqlCreditos);
		setFiltroDatas(query, filtroCreditoContribuinte);

		List<CreditoContribuintePesquisaDTO> result = query
				.setFirstResult((int) pageable.getOffset())
				.setMaxResults(pageable.getPageSize())
				.unwrap(org.hibernate.query.Query.class)
				.setResultTransformer(Transformers.aliasToBean(CreditoContribuintePesquisaDTO.class))
				.getResultList();

		return new PageImpl<>(result, pageable, quantidadeTotal);
	}

	@Override
	public List<DevolucaoCreditoDTO> findDevolucoes(Long entidade, Long exercicio, Long credito) {
		// One row per refund item for this credit, newest first. The CASE turns situation codes
		// into labels, and any other code gives null. The left join leaves motivodeducao null when
		// there is no discount reason.
		String sql = "select tdc.iddevolucaocredito as id," +
				"       tdci.valordevolucao as valor, " +
				"       tdc.data, " +
				"       tdc.usuario, " +
				"       tmd.descricao as motivodeducao, " +
				"       case tdc.situacao " +
				"         when 'D' then 'Devolvido' " +
				"         when 'C' then 'Cancelado' " +
				"         when 'I' then 'Inutilizado' " +
				"         when 'A' then 'Aguardando' " +
				"       end as situacao " +
				"  from tribdevolucaocredito tdc " +
				"  join tribdevolucaocreditoitem tdci on tdci.iddevolucaocredito = tdc.iddevolucaocredito " +
				"  left join tribmotivodesconto tmd on tmd.motivodesconto = tdc.motivodesconto " +
				" where tdci.entidade = :entidade " +
				"   and tdci.exercicio = :exercicio " +
				"   and tdci.creditocontribuinte = :credito " +
				" order by tdc.data desc";

		MapSqlParameterSource parameters = new MapSqlParameterSource();
		parameters.addValue("entidade", entidade);
		parameters.addValue("exercicio", exercicio);
		parameters.addValue("credito", credito);

		// Maps each column onto DevolucaoCreditoDTO by name and returns an empty list when nothing
		// matches.
		return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper(DevolucaoCreditoDTO.class));
	}

	/**
	 * Binds every entry of getFiltroDatas by its key. Each key must name a parameter in the filter
	 * text, because JPA setParameter throws IllegalArgumentException for an unknown name.
	 */
	private void setFiltroDatas(final Query query, FiltroCreditoContribuinteDTO filtroCreditoContribuinte) {
		Map<String, LocalDate> filtros = filtroCreditoContribuinte.getFiltroDatas();
		filtros.forEach(query::setParameter);
	}

}
