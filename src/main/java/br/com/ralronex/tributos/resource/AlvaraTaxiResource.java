/*
 * REST endpoints for the taxi license, built like the sanitary license ones. DocumentoService with
 * ALVARA_TAXI supplies initial values and generates the document. AisePdfService then gives the
 * PDF URL, which is returned with the id.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoGenericoDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoDTO;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.ws.AisePdfService;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/alvara-taxi")
public class AlvaraTaxiResource {

    private final AisePdfService aisePdfService;

    private final DocumentoService documentoService;

    public AlvaraTaxiResource(AisePdfService aisePdfService, DocumentoService documentoService) {
        this.aisePdfService = aisePdfService;
        this.documentoService = documentoService;
    }

    /**
     * Initial values for an attendance, with the ALVARA_TAXI type; the body is not validated.
     */
    @PostMapping("/valores-iniciais")
    public ResponseEntity<DocumentoGenericoDTO> getInitialValues(@RequestBody AtendimentoDTO atendimento) {
        return ResponseEntity.ok(documentoService.getInitialValues(atendimento, TipoDocumentoEnum.ALVARA_TAXI));
    }

    /**
     * Generates the taxi license from the validated body, then looks up its PDF by document, type
     * and year and answers with the id and URL.
     */
    @PostMapping
    public ResponseEntity<ImpressaoDTO> gerar(@RequestBody @Valid DocumentoGenericoDTO documentoGenericoDTO) {
        DocumentoDTO dto = documentoService.gerar(documentoGenericoDTO, TipoDocumentoEnum.ALVARA_TAXI);
        dto.setUrl(aisePdfService.fetchDocumento(dto.getDocumento(), dto.getTipoDocumento(), dto.getExercicio()));
        return ResponseEntity.ok(ImpressaoDTO.from(dto.getId(), dto.getUrl()));
    }
}
