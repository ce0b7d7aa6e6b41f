/*
 * Reads CadastroImobiliario records in several ways: derived finders and existence checks, JPQL
 * queries that find records sharing an inscription, and a native query that returns the latest
 * valuation. The duplicate and prefix queries take an optional id to leave out, so a record being
 * edited does not count against itself. The unification query lists the other lots in the same
 * district, sector and block that can be merged with a given cadastro.
 */
package br.com.ralronex.tributos.repository.imobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.projection.ImobiliarioAvaliacaoProjection;

import java.util.List;
import java.util.stream.Stream;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CadastroImobiliarioRepository extends CrudRepository<CadastroImobiliario, Long> {

	/**
	 * Derived query on both columns; it returns null when nothing matches, and Spring Data raises
	 * an error if more than one row matches.
	 */
	CadastroImobiliario findByTipoCadastroAndCadastroGeral(TipoCadastro tipoCadastro, Long cadastroGeral);

	List<CadastroImobiliario> findByPessoaId(Long id);

	List<CadastroImobiliario> findByPessoaNome(String nome);

	/**
	 * When id is null the condition short-circuits and every row with the inscription is returned.
	 * For example, inscricao "X" with id 5 returns the other rows holding "X" but not row 5.
	 */
	@Query("Select ci from CadastroImobiliario ci where ci.inscricaoCadastral = :inscricao and (:id is null or ci.id != :id)")
	List<CadastroImobiliario> findDuplicadosByInscricaoCadastralAndId(@Param("inscricao") String inscricao, @Param("id") Long id);

	/**
	 * Joins each valuation to its cadastro geral and person, keeps only TIPOCADASTRO 1 and records
	 * that are not logically deleted, and uses the correlated MAX subquery to keep the highest
	 * SEQUENCIA. For sequences 1, 2 and 3 only the row for 3 comes back. The returned Stream must
	 * be consumed inside a transaction and then closed.
	 */
	@Query(value = "SELECT " + " CG.CADASTROGERAL, " + " AVAL.DATAAVALIACAO, " + " AVAL.INFORMADOMANUAL, " + " P.NOME, " + " AVAL.SEQUENCIA, "
			+ " AVAL.ValorVenalCondominio, " + " AVAL.ValorVenalPredial, " + " AVAL.ValorVenalPredialITBI, " + " AVAL.ValorVenalTerritorial, "
			+ " AVAL.ValorVenalTerritorialITBI " + "FROM " + " TRIBIMOBILIARIOAVALIACAO AVAL "
			+ " INNER JOIN TRIBCADASTROGERAL CG " + " ON CG.TIPOCADASTRO = AVAL.TIPOCADASTRO AND CG.CADASTROGERAL = AVAL.CADASTROGERAL "
			+ " INNER JOIN PESSOA P ON P.PESSOA = CG.PESSOA " + "WHERE AVAL.TIPOCADASTRO = 1 " + " AND AVAL.CADASTROGERAL = :cadastroGeral "
			+ " AND CG.EXCLUSAOLOGICA = 'N' "
			+ " AND AVAL.SEQUENCIA = (SELECT MAX(MX.SEQUENCIA)                        FROM                        TRIBIMOBILIARIOAVALIACAO MX                        WHERE MX.TIPOCADASTRO = AVAL.TIPOCADASTRO                          AND MX.CADASTROGERAL = AVAL.CADASTROGERAL)", nativeQuery = true)
	Stream<ImobiliarioAvaliacaoProjection> findImobiliarioAvaliacao(@Param("cadastroGeral") Long cadastroGeral);

	/**
	 * Each existsBy method follows the property path through the associations and returns true
	 * when at least one cadastro references the given id; this one takes a String id.
	 */
	Boolean existsByQuadriculaLocalizacaoId(String quadriculaLocalizacaoId);

	Boolean existsByLoteamentoId(Long loteamentoId);

	Boolean existsByTestadasLogradouroTestadaId(Long testadasLogradouroTestadaId);

	/**
	 * Prefix match: "0102" matches "0102" and "010203". Any % or _ inside the argument also acts
	 * as a LIKE wildcard, and idAtual, when given, is left out.
	 */
	@Query("select ci from CadastroImobiliario ci where ci.inscricaoCadastral like :inscricaoCadastral||'%'  and (:idAtual is null or ci.id != :idAtual) ")
	List<CadastroImobiliario> getCadastrosMesmaInscricao(@Param("inscricaoCadastral") String inscricaoCadastral,
														 @Param("idAtual") Long idAtual);


	/**
	 * The first NOT EXISTS does not depend on ci, so if the given cadastroGeral already belongs to
	 * any UNIFICACAO the result is empty. The second drops candidates that are already in a
	 * unification, and rows that are logically deleted or share the given cadastroGeral are also
	 * excluded.
	 */
	@Query("Select ci   " +
			" from CadastroImobiliario ci    " +
			" where ci.cadastroGeral <> :cadastroGeral      " +
			" and ci.distritoLocalizacao.distrito = :distritoInscr      " +
			" and ci.setorLocalizacao.setor = :setorInscr      " +
			" and ci.quadraLocalizacao.quadra = :quardraInscr      " +
			" and ci.exclusaoLogica = false      " +
			" and not exists ( select 1                           " +
			" from DivisaoUnificacaoLote dul                               " +
			" join dul.cadastrosImobiliarios cdi                          " +
			" where cdi.cadastroGeral = :cadastroGeral                             " +
			" and dul.tipo = br.com.ralronex.tributos.domain.TipoDivisaoUnificacaoLote.UNIFICACAO )      " +
			" and not exists ( select 1                           " +
			" from DivisaoUnificacaoLote dul                               " +
			" join dul.cadastrosImobiliarios cdi                          " +
			" where cdi.id = ci.id                             " +
			" and dul.tipo = br.com.ralronex.tributos.domain.TipoDivisaoUnificacaoLote.UNIFICACAO )   " +
			" order by ci.cadastroGeral, ci.tipoCadastro ")
	List<CadastroImobiliario> getImobiliariosElegiveisUnificacao(@Param("cadastroGeral") Long cadastroGeral,
																 @Param("distritoInscr") String distritoInscr,
																 @Param("setorInscr") String setorInscr,
																 @Param("quardraInscr") String quardraInscr);
}
