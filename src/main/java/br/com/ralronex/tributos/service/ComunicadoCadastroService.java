/*
 * Lists the cadastros of one comunicado and renders the one-page PDF notice for a single cadastro.
 * The list is built from a JPA Specification that matches the comunicado's composite key and can
 * be narrowed by an RSQL filter. The print path loads the person by comunicado key and sequence,
 * collects text lines in memory, then writes them with PDFBox into a byte array. The two methods
 * share no state, and each receives entidade, exercicio and idComunicado explicitly.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.ComunicadoCadastroId;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.repository.ComunicadoCadastroRepository;
import br.com.ralronex.tributos.repository.PessoaRepository;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/**
 * The cadastros of a comunicado and the notice (one PDF page) addressed to the person of each.
 */
@Service
@RequiredArgsConstructor
public class ComunicadoCadastroService extends CrudService<ComunicadoCadastro, ComunicadoCadastroId> {

    private final ComunicadoCadastroRepository comunicadoCadastroRepository;

    private final PessoaRepository pessoaRepository;

    /**
     * The cadastros of the comunicado matching the RSQL search (all when blank), in the given order.
     */
    public List<ComunicadoCadastro> findByRsql(Long entidade, Long exercicio, Long idComunicado, String search, Sort sort) {
        // The path id.comunicado.id walks into the embedded composite id, and all three parts must
        // match. A cadastro with the same idComunicado in another exercício or entidade is
        // therefore excluded.
        Specification<ComunicadoCadastro> doComunicado = (root, query, cb) -> {
            var comunicado = root.get("id").get("comunicado").get("id");
            return cb.and(cb.equal(comunicado.get("entidade"), entidade), cb.equal(comunicado.get("exercicio"), exercicio),
                    cb.equal(comunicado.get("idComunicado"), idComunicado));
        };
        // A blank search (null, empty or whitespace) skips RSQL parsing. Otherwise the parsed spec
        // is ANDed on, so the search can only narrow results within the comunicado, never widen
        // them.
        Specification<ComunicadoCadastro> especificacao = StringUtils.isBlank(search) ? doComunicado
                : doComunicado.and(RsqlUtils.createSpecFrom(getEm(), ComunicadoCadastro.class, search, Optional.empty()));
        // With no sort given, results are ordered by id.sequencia, the same sequence that print
        // takes as its key.
        return comunicadoCadastroRepository.findAll(especificacao, Objects.requireNonNullElse(sort, Sort.by("id.sequencia")));
    }

    /**
     * The notice of the cadastro at the given sequence: the comunicado, the cadastro and the person
     * with the main address it is sent to.
     */
    public byte[] print(Long entidade, Long exercicio, Long idComunicado, Long sequencia) {
        // A null result means no person is linked to that sequence, and the check below turns it
        // into a validation error naming the sequence and comunicado/exercício.
        Pessoa pessoa = pessoaRepository.findPessoaByComunicadoCadastro(entidade, exercicio, idComunicado, sequencia);
        if (Objects.isNull(pessoa)) {
            throw new EloValidationException(String.format("Pessoa não encontrada para a notificação %d do comunicado %d/%d.",
                    sequencia, idComunicado, exercicio));
        }
        // Lines are collected first so the PDF block only has to loop over them. The header and
        // name are always present; the three address lines appear only when a main address exists.
        List<String> linhas = new ArrayList<>();
        linhas.add(String.format("Comunicado %d/%d - notificação %d", idComunicado, exercicio, sequencia));
        linhas.add(pessoa.getNome());
        EnderecoPessoa endereco = pessoa.getEnderecoPrincipal();
        if (Objects.nonNull(endereco)) {
            // Each missing part becomes an empty string, and trim drops the trailing space left by
            // an empty complemento. For example, logradouro "Rua A", numero 10 and no complemento
            // gives "Rua A, 10 ", which becomes "Rua A, 10".
            linhas.add(String.format("%s, %s %s", Optional.ofNullable(endereco.getLogradouro()).map(l -> l.getDescricao()).orElse(""),
                    Objects.toString(endereco.getNumero(), ""), Objects.toString(endereco.getComplemento(), "")).trim());
            linhas.add(Optional.ofNullable(endereco.getBairro()).map(b -> b.getDescricao()).orElse(""));
            linhas.add(String.format("%s - CEP %s", Optional.ofNullable(endereco.getCidade()).map(c -> c.getDescricao()).orElse(""),
                    Objects.toString(endereco.getCep(), "")));
        }
        // Both the document and the output stream are closed by try-with-resources, including when
        // writing fails.
        try (PDDocument documento = new PDDocument(); ByteArrayOutputStream saida = new ByteArrayOutputStream()) {
            PDPage pagina = new PDPage();
            documento.addPage(pagina);
            // The content stream needs its own inner try so that it is closed before
            // documento.save writes the page.
            try (PDPageContentStream conteudo = new PDPageContentStream(documento, pagina)) {
                conteudo.beginText();
                conteudo.setFont(PDType1Font.HELVETICA, 12);
                // Text starts 60 points from the left and 720 from the bottom of the default
                // PDPage, which is 612 by 792 points.
                conteudo.newLineAtOffset(60, 720);
                for (String linha : linhas) {
                    conteudo.showText(linha);
                    // Each offset is relative to the previous line start, so every line moves down
                    // 18 points, leaving 6 points between 12-point lines. With five lines the last
                    // one sits at y = 648.
                    conteudo.newLineAtOffset(0, -18);
                }
                conteudo.endText();
            }
            documento.save(saida);
            return saida.toByteArray();
        } catch (IOException e) {
            // The checked IOException from PDFBox is wrapped so callers need not declare it.
            throw new UncheckedIOException(e);
        }
    }
}
