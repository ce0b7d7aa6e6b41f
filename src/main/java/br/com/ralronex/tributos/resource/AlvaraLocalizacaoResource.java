/*
 * REST endpoints for the location license. Initial values for an attendance come from
 * AlvaraLocalizacaoService. Saving stores the license through that service, then fetches the PDF
 * URL from AisePdfService and returns it with the document id.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.AlvaraLocalizacaoDTO;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoDTO;
import br.com.ralronex.tributos.service.AlvaraLocalizacaoService;
import br.com.ralronex.tributos.service.ws.AisePdfService;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/alvara-localizacao")
public class AlvaraLocalizacaoResource {

    private final AlvaraLocalizacaoService alvaraLocalizacaoService;
    private final AisePdfService aisePdfService;

    public AlvaraLocalizacaoResource(AlvaraLocalizacaoService alvaraLocalizacaoService,
                                     AisePdfService aisePdfService) {
        this.alvaraLocalizacaoService = alvaraLocalizacaoService;
        this.aisePdfService = aisePdfService;
    }

    /**
     * The attendance body is passed on without validation, unlike the save request.
     */
    @PostMapping("/valores-iniciais")
    public ResponseEntity<AlvaraLocalizacaoDTO> getInitialValues(@RequestBody AtendimentoDTO atendimento) {
        return ResponseEntity.ok(alvaraLocalizacaoService.getInitialValues(atendimento));
    }

    /**
     * The validated DTO is saved first. The returned DocumentoDTO supplies the document, type and
     * year for the PDF lookup, and the response carries only its id and URL.
     */
    @PostMapping
    public ResponseEntity<ImpressaoDTO> save(@RequestBody @Valid AlvaraLocalizacaoDTO geracaoDocumentoDto) {
        final DocumentoDTO dto = alvaraLocalizacaoService.save(geracaoDocumentoDto);
        dto.setUrl(aisePdfService.fetchDocumento(dto.getDocumento(), dto.getTipoDocumento(), dto.getExercicio()));
        return ResponseEntity.ok(ImpressaoDTO.from(dto.getId(), dto.getUrl()));
    }

}
