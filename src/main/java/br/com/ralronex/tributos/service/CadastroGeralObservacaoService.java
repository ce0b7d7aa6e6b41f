/*
 * Builds a note entity for a cadastro, stamped with the user and today's date, without saving it.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.CadastroGeralObservacao;

import java.time.LocalDate;

import org.springframework.stereotype.Service;

/**
 * Notes on a cadastro; they are saved with it.
 */
@Service
public class CadastroGeralObservacaoService {

    public CadastroGeralObservacao geraObservacao(CadastroGeral cadastroGeral, String observacao, String usuario) {
        CadastroGeralObservacao cadastroGeralObservacao = new CadastroGeralObservacao();
        cadastroGeralObservacao.setCadastroGeral(cadastroGeral);
        cadastroGeralObservacao.setObservacao(observacao);
        cadastroGeralObservacao.setUsuario(usuario);
        // LocalDate.now() uses the JVM's default zone, so near midnight the date follows the
        // server's clock.
        cadastroGeralObservacao.setDataInclusao(LocalDate.now());
        return cadastroGeralObservacao;
    }
}
