/*
 * Runs ContenciosoService in a rolled-back transaction over one seeded debit. Creating a
 * contencioso with no debits is refused. Creating one with the debit and its first parcela opens
 * the contencioso and moves that parcela to recurso administrativo. An INDEFERIDO ruling over
 * every debit then closes it, and a second ruling is refused. debitoDoContencioso builds the
 * composite-key entities that create takes, from the ids PagamentoTestData produced.
 */
package br.com.ralronex.tributos.pagamento;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.domain.ContenciosoDebitoID;
import br.com.ralronex.tributos.domain.ContenciosoDebitoParcela;
import br.com.ralronex.tributos.domain.ContenciosoDebitoParcelaID;
import br.com.ralronex.tributos.domain.ContenciosoSituacaoEnum;
import br.com.ralronex.tributos.domain.SituacaoContenciosoDebito;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoContencioso;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitosResponseDTO;
import br.com.ralronex.tributos.service.ContenciosoService;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.transaction.annotation.Transactional;

/**
 * Tax litigation: opening a contencioso suspends the open parcelas of its debits (recurso
 * administrativo); ruling on every debit closes it.
 */
@SpringBootTest
@ActiveProfiles("test")
@Transactional
class ContenciosoServiceTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private EntityManager em;

    @Autowired
    private ContenciosoService contenciosoService;

    @Test
    void abreOContenciosoSuspendendoAsParcelasEEncerraAoExarar() {
        PagamentoTestData dados = new PagamentoTestData(jdbc);
        PagamentoTestData.Debito debito = dados.debitoComBoleto(new BigDecimal("120.00"), LocalDate.now().plusDays(10));
        // A fresh tipo de contencioso whose cancelamentoautomatico is 'N'.
        Long tipo = dados.id();
        jdbc.update("insert into tribtipocontencioso (tipocontencioso, cancelamentoautomatico) values (?, 'N')", tipo);

        ContenciosoDebitosResponseDTO dto = new ContenciosoDebitosResponseDTO();
        dto.setTipoContencioso(em.find(TipoContencioso.class, tipo));
        // At this point the DTO has a type but an empty debit list.
        assertThatThrownBy(() -> contenciosoService.create(dto))
            .isInstanceOf(EloValidationException.class).hasMessage("Contencioso deve possuir pelo menos um débito");

        dto.getDebitos().add(debitoDoContencioso(dados, debito));
        Contencioso contencioso = contenciosoService.create(dto);
        // The flush pushes the service's changes to the database, so the JDBC queries below, which
        // bypass the persistence context, see the parcela situation and the contencioso parcela
        // row.
        em.flush();

        assertThat(contencioso.getSituacao()).isEqualTo(ContenciosoSituacaoEnum.ABERTO);
        assertThat(contencioso.getCadastroGeral().getId()).isEqualTo(dados.cadastroGeral);
        assertThat(dados.situacaoParcela(debito)).isEqualTo("RECURSO_ADMINISTRATIVO");
        assertThat(jdbc.queryForObject("select count(*) from tribcontenciosodebitoparcela where idcontencioso = ?", Long.class,
            contencioso.getId())).isEqualTo(1L);

        ContenciosoDebitosResponseDTO parecer = new ContenciosoDebitosResponseDTO();
        parecer.setParecer(SituacaoContenciosoDebito.INDEFERIDO);
        // Reuses the debits returned by create, so the ruling covers every debit of the
        // contencioso.
        parecer.getDebitos().addAll(contencioso.getDebitos());
        Contencioso exarado = contenciosoService.exarar(parecer, contencioso.getId());

        assertThat(exarado.getSituacao()).isEqualTo(ContenciosoSituacaoEnum.ENCERRADO);
        assertThat(exarado.getDebitos()).extracting(ContenciosoDebito::getSituacao).containsExactly(SituacaoContenciosoDebito.INDEFERIDO);
        // Once the contencioso is ENCERRADO, it can no longer be ruled.
        assertThatThrownBy(() -> contenciosoService.exarar(parecer, contencioso.getId()))
            .isInstanceOf(EloValidationException.class).hasMessage("Contencioso deve estar com a situação ABERTO para poder ser exarado");
    }

    /**
     * Builds one contencioso debit for the seeded debit with its parcela 1. The debit key and the
     * parcela key repeat the same entidade, exercicio, MOBILIARIO, cadastro, divida and subdivida;
     * the parcela key adds parcela 1.
     */
    private ContenciosoDebito debitoDoContencioso(PagamentoTestData dados, PagamentoTestData.Debito debito) {
        ContenciosoDebitoID id = new ContenciosoDebitoID();
        id.setEntidade(dados.entidade);
        id.setExercicio(dados.exercicio);
        id.setTipoCadastro(TipoCadastro.MOBILIARIO);
        id.setCadastroGeral(dados.cadastroGeral);
        id.setDivida(dados.divida);
        id.setSubDivida(debito.subDivida);
        ContenciosoDebito contenciosoDebito = new ContenciosoDebito();
        contenciosoDebito.setId(id);
        contenciosoDebito.setIdDebito(debito.id);
        contenciosoDebito.setSituacao(SituacaoContenciosoDebito.AGUARDANDOPARECER);

        ContenciosoDebitoParcelaID idParcela = new ContenciosoDebitoParcelaID();
        idParcela.setEntidade(dados.entidade);
        idParcela.setExercicio(dados.exercicio);
        idParcela.setTipoCadastro(TipoCadastro.MOBILIARIO);
        idParcela.setCadastroGeral(dados.cadastroGeral);
        idParcela.setDivida(dados.divida);
        idParcela.setSubDivida(debito.subDivida);
        idParcela.setParcela(1L);
        ContenciosoDebitoParcela parcela = new ContenciosoDebitoParcela();
        parcela.setId(idParcela);
        // Takes the lowest-numbered situation of type ABERTO, so the parcela starts out open
        // whatever codes the database holds.
        parcela.setSituacaoDebito(em.find(SituacaoParcela.class,
            jdbc.queryForObject("select min(situacaoparcela) from tribsituacaoparcela where tiposituacaoparcela = 'ABERTO'", Long.class)));
        contenciosoDebito.getParcelas().add(parcela);
        return contenciosoDebito;
    }
}
