/*
 * Looks up a single cadastro for automatic settlement by document number with plain JDBC
 * named-parameter queries. Every query ends with the shared legal-entity filter and ordering, and
 * only the first row is kept. One method matches the exact document, one matches other documents
 * that share its first eight characters, and one is limited to cadastro type 9.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.BaixaAutomaticaCadastroDTO;
import br.com.ralronex.tributos.repository.BaixaAutomaticaDetalheRepositoryCustom;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class BaixaAutomaticaDetalheRepositoryImpl implements BaixaAutomaticaDetalheRepositoryCustom {

	/**
	 * Named parameter bound to the document number, whether exact or a prefix pattern.
	 */
	private final static String CNPJ_CPF_FIELD = "CNPJ_CPF";
	/**
	 * Must stay the last fragment of every query because it carries the ORDER BY clause. Ordering
	 * by CadastroGeral is what makes findFirst return the lowest cadastro geral.
	 */
	private final static String SQL_FILTRO_PADRAO = "and p.TipoPessoa = 'J' and cg.ExclusaoLogica = 'N' ".concat("Order By cg.CadastroGeral ");

	private final NamedParameterJdbcTemplate jdbcTemplate;

	public BaixaAutomaticaDetalheRepositoryImpl(NamedParameterJdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	@Override
	public Optional<BaixaAutomaticaCadastroDTO> findCadastroMobiliarioByCnpj(String cnpj) {

		// Joins through the mobiliario record to its current situation (Atual = 'S') and leaves
		// out TipoSituacaoMobiliario 7.
		final String sql = "Select cg.TipoCadastro,cg.CadastroGeral,cg.Pessoa,sm.TipoSituacaoMobiliario ".concat("From Pessoa p ").concat("Inner Join TribCadastroGeral cg On cg.Pessoa = p.Pessoa ").concat(
				"Inner Join TribCadastroMobiliario cm On cm.TipoCadastro = cg.TipoCadastro and cm.CadastroGeral = cg.CadastroGeral ").concat(
				"Inner Join TribMobiliarioSituacao ms On ms.TipoCadastro = cm.TipoCadastro and ms.CadastroGeral = cm.CadastroGeral ").concat(
				"Inner Join TribSituacaoMobiliario sm On sm.SituacaoMobiliario = ms.SituacaoMobiliario ").concat("Where ms.Atual = 'S' and sm.TipoSituacaoMobiliario <> 7")
				.concat(" and p.CNPJ_CPF = :CNPJ_CPF ").concat(SQL_FILTRO_PADRAO);
		final MapSqlParameterSource parameters = new MapSqlParameterSource();
		parameters.addValue(CNPJ_CPF_FIELD, cnpj);

		// Every matching row is read into the list, even though only the first is used afterwards.
		List<BaixaAutomaticaCadastroDTO> listaCadastro = jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper(BaixaAutomaticaCadastroDTO.class));

		// An empty result becomes Optional.empty().
		return listaCadastro.stream().findFirst();
	}

	@Override
	public Optional<BaixaAutomaticaCadastroDTO> findCadastroMobiliarioByCnpjRaiz(final String cnpj) {

		final String sql = "Select cg.TipoCadastro,cg.CadastroGeral,cg.Pessoa,sm.TipoSituacaoMobiliario ".concat("From Pessoa p ").concat("Inner Join TribCadastroGeral cg On cg.Pessoa = p.Pessoa ").concat(
				"Inner Join TribCadastroMobiliario cm On cm.TipoCadastro = cg.TipoCadastro and cm.CadastroGeral = cg.CadastroGeral ").concat(
				"Inner Join TribMobiliarioSituacao ms On ms.TipoCadastro = cm.TipoCadastro and ms.CadastroGeral = cm.CadastroGeral ").concat(
				"Inner Join TribSituacaoMobiliario sm On sm.SituacaoMobiliario = ms.SituacaoMobiliario ").concat("Where ms.Atual = 'S' and sm.TipoSituacaoMobiliario <> 7")
				.concat(" and p.CNPJ_CPF <> :CNPJ_CPF_Original and p.CNPJ_CPF like :CNPJ_CPF ").concat(SQL_FILTRO_PADRAO);
		final MapSqlParameterSource parameters = new MapSqlParameterSource();
		// Keeps the first eight characters plus a wildcard, so "12345678000199" becomes
		// "12345678%". StringUtils.substring clamps the end index, so a shorter value is used
		// whole.
		parameters.addValue(CNPJ_CPF_FIELD, StringUtils.substring(cnpj, 0, 8) + "%");
		// Leaves out the exact document, so only other documents sharing the root are found.
		parameters.addValue("CNPJ_CPF_Original", cnpj);

		List<BaixaAutomaticaCadastroDTO> listaCadastro = jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper(BaixaAutomaticaCadastroDTO.class));

		return listaCadastro.stream().findFirst();
	}

	/**
	 * Retorna apenas para Cadastros Avulsos
	 */
	@Override
	public Optional<BaixaAutomaticaCadastroDTO> findCadastroAvulsoByCnpj(String cnpj) {

		// There is no mobiliario or situation join here; only the type-9 restriction and the
		// shared filter apply.
		final String sql = "Select cg.TipoCadastro,cg.CadastroGeral,cg.Pessoa ".concat("From Pessoa p ").concat("Inner Join TribCadastroGeral cg On cg.Pessoa = p.Pessoa ")
				.concat("Where cg.TipoCadastro = 9").concat(" and p.CNPJ_CPF = :CNPJ_CPF ").concat(SQL_FILTRO_PADRAO);
		final MapSqlParameterSource parameters = new MapSqlParameterSource();
		parameters.addValue(CNPJ_CPF_FIELD, cnpj);

		List<BaixaAutomaticaCadastroDTO> listaCadastro = jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper(BaixaAutomaticaCadastroDTO.class));

		return listaCadastro.stream().findFirst();
	}

}
