/*
 * Builds and sends a petition's file. The petition and each of its CDAs are resolved to a URL by
 * AisePdfService, downloaded with RestTemplate, and merged in memory with PDFBox in that order.
 * The merged file is then posted through PeticaoProcuradoriaClient. The sent flag is set only
 * after that call returns, so any failure before then leaves the petition unmarked.
 */
package br.com.ralronex.tributos.service.documento;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.procuradoria.client.EnvioPeticaoProcuradoria;
import br.com.ralronex.procuradoria.client.PeticaoProcuradoriaClient;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.repository.DocumentoRepository;
import br.com.ralronex.tributos.service.exception.EnvioArquivoProcuradoriaException;
import br.com.ralronex.tributos.service.ws.AisePdfService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Sends a petition to the Procuradoria: one PDF with the petition followed by its CDAs, each
 * printed by the AISE web service.
 */
@Service
@RequiredArgsConstructor
public class EnviarPeticaoService {

    private final DocumentoRepository documentoRepository;

    private final AisePdfService aisePdfService;

    private final RestTemplate restTemplate;

    private final PeticaoProcuradoriaClient peticaoProcuradoriaClient;

    /**
     * The petition is marked as sent (enviadoProcuradoria) on the returned document, which the
     * caller saves; one already sent raises EnvioArquivoProcuradoriaException.
     */
    public Documento agruparArquivoPeticaoLoteCda(Long idPeticao) throws IOException {
        Documento peticao = documentoRepository.findById(idPeticao)
                .orElseThrow(() -> new EloValidationException(String.format("Petição %d não encontrada.", idPeticao)));
        // A null flag counts as not sent.
        if (Boolean.TRUE.equals(peticao.getEnviadoProcuradoria())) {
            throw new EnvioArquivoProcuradoriaException(String.format("A petição %d já foi enviada para a Procuradoria.", idPeticao));
        }
        List<Documento> documentos = new ArrayList<>();
        documentos.add(peticao);
        // The petition goes first, so its pages lead the merged PDF, followed by the CDAs in the
        // collection's order.
        documentos.addAll(peticao.getCertidoesDividaAtivaPeticao());

        PDFMergerUtility agrupador = new PDFMergerUtility();
        for (Documento documento : documentos) {
            String url = aisePdfService.fetchDocumento(documento.getDocumento(), documento.getTipoDocumento(), documento.getExercicio());
            // Each PDF is downloaded whole into a byte array before merging.
            agrupador.addSource(new ByteArrayInputStream(restTemplate.getForObject(url, byte[].class)));
        }
        ByteArrayOutputStream arquivo = new ByteArrayOutputStream();
        agrupador.setDestinationStream(arquivo);
        // No temporary files are used, so memory use grows with the combined size of all the
        // downloaded PDFs and the merged result.
        agrupador.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());

        // The file name combines exercicio and document number; for example, exercicio 2024 and
        // documento 15 give Peticao_2024_15.pdf.
        peticaoProcuradoriaClient.enviarPeticao(new EnvioPeticaoProcuradoria(peticao.getEntidade(), peticao.getExercicio(),
                peticao.getDocumento(), peticao.getCnpjCpf(), String.format("Peticao_%d_%d.pdf", peticao.getExercicio(), peticao.getDocumento()),
                arquivo.toByteArray()));
        // Reached only when enviarPeticao returns without throwing.
        peticao.setEnviadoProcuradoria(Boolean.TRUE);
        return peticao;
    }
}
