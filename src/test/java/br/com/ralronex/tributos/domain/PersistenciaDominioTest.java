/*
 * Checks, inside a rolled-back Spring transaction, that JPA mappings store values in the forms
 * that plain SQL reads. Each test persists entities through the EntityManager or a service and
 * flushes so the rows reach the database. It then reads the columns back through JdbcTemplate and
 * compares them with what the entity held.
 */
package br.com.ralronex.tributos.domain;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.service.CaucaoService;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * Entities keep the legacy storage rules that the native SQL relies on.
 */
@SpringBootTest
@Transactional
class PersistenciaDominioTest {

    @Autowired
    private CaucaoService caucaoService;

    @Autowired
    private EntityManager em;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void caucaoRecebeIdDaSequenciaNomeadaEGravaBooleanoComoSN() {
        // Caucao needs a persisted Entidade to point to. The fixed id 9001 lives only inside this
        // rolled-back transaction.
        Entidade entidade = new Entidade();
        entidade.setId(9001L);
        em.persist(entidade);
        // Drawing one value here means the save below should take the next one: if nextval gives
        // 41, the caucao must get id 42.
        Long anterior = jdbcTemplate.queryForObject("select nextval('s_tribcaucao_id')", Long.class);

        Caucao caucao = new Caucao();
        caucao.setEntidade(entidade);
        caucao.setDoacao(Boolean.TRUE);
        Caucao salva = caucaoService.save(caucao, null);
        // Without the flush the insert may still be pending, and the JDBC reads would not see the
        // row.
        em.flush();

        assertThat(salva.getId()).isEqualTo(anterior + 1);
        assertThat(jdbcTemplate.queryForObject("select doacao from tribcaucao where idkey = ?", String.class, salva.getId()))
            .isEqualTo("S");
    }

    @Test
    void cadastroGravaTipoComoCodigoLidoPeloFiltroNativoDaBaixaAutomatica() {
        Pessoa pessoa = new Pessoa();
        pessoa.setId(9002L);
        pessoa.setNome("EMPRESA TESTE");
        pessoa.setCnpjCpf("12345678000199");
        pessoa.setTipoPessoa(TipoPessoa.JURIDICA);
        em.persist(pessoa);
        CadastroMobiliario cadastro = new CadastroMobiliario();
        cadastro.setTipoCadastro(TipoCadastro.MOBILIARIO);
        cadastro.setCadastroGeral(9003L);
        cadastro.setPessoa(pessoa);
        em.persist(cadastro);
        em.flush();

        // The predicate of BaixaAutomaticaDetalheRepositoryImpl's cadastro lookups.
        Long tipoCadastro = jdbcTemplate.queryForObject("select cg.TipoCadastro from Pessoa p "
            + "Inner Join TribCadastroGeral cg On cg.Pessoa = p.Pessoa "
            + "where p.CNPJ_CPF = ? and p.TipoPessoa = 'J' and cg.ExclusaoLogica = 'N'", Long.class, "12345678000199");
        // Equality with getValue() shows that the column holds the enum's code, not its name.
        assertThat(tipoCadastro).isEqualTo(TipoCadastro.MOBILIARIO.getValue());
    }
}
