/*
 * REST endpoints under /api/parametros-pix that read and save the PIX settings of one entidade.
 * The save handler combines form fields bound to ParametroPixDTO with three optional multipart
 * certificate files into a single ParametroPix. It loads the existing record for the entidade or
 * starts a new one, overwrites every field and saves it through ParametroPixService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.dto.ParametroPixDTO;
import br.com.ralronex.tributos.service.ParametroPixService;

import java.io.IOException;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/parametros-pix")
@AllArgsConstructor
public class ParametroPixResource {

    private final ParametroPixService parametroPixService;

    @GetMapping("/{entidade}")
    public ResponseEntity<ParametroPix> findOne(@PathVariable(name = "entidade") final Long idEntidade) {
        // The entidade id is the record's key, so the same value reaches findOne here and findById
        // in save.
        return ResponseEntity.ok(parametroPixService.findOne(idEntidade));
    }

    @PostMapping
    public ResponseEntity<ParametroPix> save(
        final ParametroPixDTO parametroPixDTO,
        @RequestParam(required = false) final MultipartFile certificadoItau,
        @RequestParam(required = false) final MultipartFile certificadoBradesco,
        @RequestParam(required = false) final MultipartFile certificadoSicoob
    ) throws IOException {
        // The save works as an upsert: an existing record for the entidade is reused, otherwise a
        // new ParametroPix is filled in and saved.
        final ParametroPix parametro = parametroPixService.findById(parametroPixDTO.getEntidade())
                .orElse(new ParametroPix());

        parametro.setEntidade(parametroPixDTO.getEntidade());
        parametro.setSenhaCertificadoItau(parametroPixDTO.getSenhaCertificadoItau());
        // Each certificate is replaced on every save, so an omitted file part stores null and
        // clears the certificate saved before. For example, posting only certificadoSicoob leaves
        // the other two certificates null.
        parametro.setCertificadoItau(Objects.nonNull(certificadoItau) ? certificadoItau.getBytes() : null);
        parametro.setNomeArquivoCertificadoItau(parametroPixDTO.getNomeArquivoCertificadoItau());
        parametro.setCertificadoBradesco(Objects.nonNull(certificadoBradesco) ? certificadoBradesco.getBytes() : null);
        parametro.setNomeArquivoCertificadoBradesco(parametroPixDTO.getNomeArquivoCertificadoBradesco());
        parametro.setSenhaCertificadoBradesco(parametroPixDTO.getSenhaCertificadoBradesco());
        parametro.setSenhaCertificadoSicoob(parametroPixDTO.getSenhaCertificadoSicoob());
        parametro.setCertificadoSicoob(Objects.nonNull(certificadoSicoob) ? certificadoSicoob.getBytes() : null);
        parametro.setNomeArquivoCertificadoSicoob(parametroPixDTO.getNomeArquivoCertificadoSicoob());

        // The saved entity, including certificate bytes and passwords, is returned as the response
        // body.
        return ResponseEntity.ok(parametroPixService.save(parametro));
    }
}
