/*
 * Generates boleto codes and runs a paged boleto search. The search assembles one JPQL FROM/WHERE
 * fragment from the filter DTO and uses it in both a distinct count query and a projection query.
 * The projection rows are mapped onto BoletoDTO by alias and wrapped with the total in a Page.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.jpa.support.EloSequenceCache;
import br.com.ralronex.core.jpa.support.EloSequenceGenerator;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.dto.BoletoDTO;
import br.com.ralronex.tributos.dto.FiltroBoletoDTO;
import br.com.ralronex.tributos.repository.BoletoRepositoryCustom;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.hibernate.transform.Transformers;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository
public class BoletoRepositoryImpl implements BoletoRepositoryCustom {

	/**
	 * Used to run the search queries.
	 */
	private final EntityManager entityManager;
	/**
	 * Unwrapped to a Hibernate SessionFactory for code generation.
	 */
	private final EntityManagerFactory em;
	private final EloSequenceCache eloSequenceCache;

	public BoletoRepositoryImpl(EntityManager entityManager,
								EntityManagerFactory em,
								final EloSequenceCache eloSequenceCache) {
		this.entityManager = entityManager;
		this.em = em;
		this.eloSequenceCache = eloSequenceCache;
	}

	/**
	 * Passes the boleto, the unwrapped SessionFactory and the shared sequence cache to
	 * EloSequenceGenerator.attrNextValues.
	 */
	@Override
	public void geraCodigoBoleto(Bloqueto boleto) {
		EloSequenceGenerator.attrNextValues(boleto, em.unwrap(SessionFactory.class), eloSequenceCache);
	}

	@Override
	public Page<BoletoDTO> findBoleto(Long entidade, FiltroBoletoDTO filtroBoletoDTO, Pageable pageable) {

		// The filter text from buildFiltro is pasted in after the entidade condition. Only
		// :entidade is ever bound, so the filter must not introduce other named parameters.
		String sqlFrom = String.format(" from Bloqueto boleto " +
				" join boleto.debitos boletoDebito " +
				" join boletoDebito.id.debitoParcelaTributo tributo " +
				" join tributo.debitoParcela debitoParcela " +
				" join boleto.pessoa pessoa " +
				" where boleto.entidade = :entidade " +
				" %s", filtroBoletoDTO.buildFiltro());

		// Builds the ORDER BY clause from the Pageable's sort.
		StringBuilder sqlOrderBy = new StringBuilder("order by ").append(SqlUtils.convertSortToString(pageable.getSort()));

		// The joins to debits and parcels can repeat a boleto once per debit, and DISTINCT
		// collapses those repeats. Each alias must match a BoletoDTO property name for
		// aliasToBean.
		String sqlBoletos = String.format(" select distinct boleto.id as id, " +
				" boleto.entidade as entidade, " +
				" boleto.bloqueto as boleto, " +
				" boleto.exercicioBloqueto as exercicioBoleto, " +
				" boleto.tipoBloqueto as tipoBoleto, " +
				" boleto.dataEmissao as dataEmissao, " +
				" boleto.dataVencimento as dataVencimento, " +
				" boleto.dataLimitePagamento as dataLimitePagamento, " +
				" boleto.pago as pago, " +
				" boleto.pessoa.id as idPessoa, " +
				" boleto.pessoa.nome as nome, " +
				" boleto.codigoBarras as codigoBarras, " +
				" boleto.valorPrincipal as valorPrincipal, " +
				" boleto.valorJuros as valorJuros, " +
				" boleto.valorMulta as valorMulta, " +
				" boleto.valorCorrecao as valorCorrecao, " +
				" boleto.valorDesconto as valorDesconto " +
				" %s %s", sqlFrom, sqlOrderBy);

		// Counts distinct ids over the same fragment, so the total agrees with the de-duplicated
		// rows.
		String sqlCount = String.format(" select count(distinct boleto.id) %s", sqlFrom);

		Long quantidadeTotal = entityManager
				.createQuery(sqlCount, Long.class)
				.setParameter("entidade", entidade)
				.getSingleResult();


		// Offset and page size come from the Pageable; for example, page 2 with size 20 starts at
		// row 40.
		List<BoletoDTO> result = entityManager
				.createQuery(sqlBoletos)
				.setParameter("entidade", entidade)
				.setFirstResult((int) pageable.getOffset())
				.setMaxResults(pageable.getPageSize())
				.unwrap(Query.class)
				.setResultTransformer(Transformers.aliasToBean(BoletoDTO.class))
				.getResultList();

		// The Page carries the full count, so callers can compute the number of pages.
		return new PageImpl<>(result, pageable, quantidadeTotal);
	}
}
