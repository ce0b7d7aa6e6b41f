/*
 * Stores, lists, links and removes files attached to a CadastroGeral as images. An upload sends
 * the content to a storage client, records an EloArquivo with a SHA-256 hash and the user id, then
 * saves a CadastroGeralImagem that holds that EloArquivo's id. Upload, deletion and download URLs
 * all use the client picked per call by resolveArquivoClient. Each storage request carries the
 * tenant id read from TenantContextHolder at call time.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoRemocaoRequest;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.CadastroGeralImagem;
import br.com.ralronex.tributos.domain.EloArquivo;
import br.com.ralronex.tributos.dto.EloArquivoDTO;
import br.com.ralronex.tributos.repository.CadastroGeralImagemRepository;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;
import br.com.ralronex.tributos.repository.EloArquivoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import com.google.common.base.Charsets;

import java.io.IOException;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class CadastroGeralImagemService extends CrudService<CadastroGeralImagem, Long> {

    private final CadastroGeralImagemRepository cadastroGeralImagemRepository;
    private final EloArquivoRepository eloArquivoRepository;
    private final ArquivoClient arquivoClient;
    /**
     * Second storage client, injected through the "novo" qualifier; resolveArquivoClient picks
     * between the two on each call.
     */
    private final ArquivoClient arquivoClientNovo;
    private final CadastroGeralRepository cadastroGeralRepository;

    public CadastroGeralImagemService(CadastroGeralImagemRepository cadastroGeralImagemRepository, EloArquivoRepository eloArquivoRepository, ArquivoClient arquivoClient, @Qualifier("novo") ArquivoClient arquivoClientNovo, CadastroGeralRepository cadastroGeralRepository) {
        this.cadastroGeralImagemRepository = cadastroGeralImagemRepository;
        this.eloArquivoRepository = eloArquivoRepository;
        this.arquivoClient = arquivoClient;
        this.arquivoClientNovo = arquivoClientNovo;
        this.cadastroGeralRepository = cadastroGeralRepository;
    }
    public void updateEloArquivos(){
        // Delegates a bulk update to EloArquivoRepository; it takes no arguments, so the
        // repository query alone decides which rows change.
        this.eloArquivoRepository.updateEloArquivoModuloByImagemId();
    }
    /**
     * Returns a page of EloArquivo DTOs linked to the given CadastroGeralImagem id.
     */
    public Page<EloArquivoDTO> findArquivos(Long id, Pageable page) {
        return eloArquivoRepository.findEloArquivoByCadastroGeralImagemId(id, page);
    }

    @Override
    public void delete(CadastroGeralImagem cadastroGeralImagem, @AuthenticationPrincipal Authentication authentication) {
        // Both lookups use the image's id, and if either row is missing the method throws before
        // removing anything.
        final var arquivo = eloArquivoRepository.findById(cadastroGeralImagem.getId()).orElseThrow(
                () -> new EloValidationException(String.format("Não foi encontrado arquivo com id %d", cadastroGeralImagem.getId()))
        );

        final var imagem = cadastroGeralImagemRepository.findById(cadastroGeralImagem.getId()).orElseThrow(
                () -> new EloValidationException(String.format("Não foi encontrado cadastro geral imagem com id %d", cadastroGeralImagem.getId()))
        );

        // The stored object is removed only when a fullPath exists; otherwise only the database
        // rows are deleted.
        if (Objects.nonNull(arquivo.getFullPath())) {
            var removeArquivo = ArquivoRemocaoRequest.create(
                    Tenant.create(TenantContextHolder.getCurrentTenantId()),
                    arquivo.getFullPath()
            );
            resolveArquivoClient().removerArquivo(removeArquivo);
        }
        // Storage removal runs before the row deletions, so if removerArquivo throws, both rows
        // remain in place.
        this.eloArquivoRepository.deleteById(arquivo.getId());
        this.cadastroGeralImagemRepository.deleteById(imagem.getId());
    }

    public CadastroGeralImagem uploadArquivo(Long id, MultipartFile file) throws IOException {
        // The CadastroGeral is checked first, so an unknown id throws before any upload. Then the
        // file is stored, its EloArquivo row is saved, and the image row is saved with that
        // EloArquivo's id.
        var cadastroGeral = this.cadastroGeralRepository.findById(id).orElseThrow(
                () -> new EloValidationException(String.format("Não foi encontrado cadastro geral com id %d", id))
        );
        var usuario = SecurityUtils.getUserName();
        var arquivo = saveArquivo(file);
        var eloAarquivo = saveEloArquivo(file, arquivo);

        return this.cadastroGeralImagemRepository.save(CadastroGeralImagem.from(file, cadastroGeral, usuario, eloAarquivo.getId()));
    }

    public String getUrlArquivo(Long idArquivo) {
        var arquivo = eloArquivoRepository.findById(idArquivo).orElseThrow(
                () -> new EloValidationException(String.format("Elo arquivo com id %d não encontrado", idArquivo)));
        try {
            var arquivoDownloadRequest =
                    ArquivoDownloadRequest.create(Tenant.create(TenantContextHolder.getCurrentTenantId()), arquivo.getFullPath());
            // Builds a download request for the EloArquivo's fullPath and returns the signed URL
            // from the chosen client.
            return resolveArquivoClient().gerarUrlParaGet(arquivoDownloadRequest).getUrlAssinada();
        } catch (Exception ex) {
            // Any failure while building the request or signing the URL is rethrown as
            // EloValidationException, with the cause's message appended.
            throw new EloValidationException("Falha ao recuperar URL de download do arquivo." + ex.getMessage());
        }
    }

    private Arquivo saveArquivo(MultipartFile file) throws IOException {
        // The file name comes from the multipart resource, the content type is mapped with
        // ContentType.fromType, and the content is passed as the upload's input stream.
        var arquivoNovoRequest = ArquivoNovoRequest.builder(Tenant.create(TenantContextHolder.getCurrentTenantId()), Modulo.OXY_TRIBUTOS)
                .fileName(file.getResource().getFilename())
                .content(file.getInputStream())
                .contentType(ContentType.fromType(file.getContentType()))
                .build();

        return resolveArquivoClient().criarArquivo(arquivoNovoRequest);
    }

    private EloArquivo saveEloArquivo(MultipartFile file, Arquivo arquivo) throws IOException {
        // ISO-8859-1 maps each byte to exactly one char. sha256Hex then hashes the UTF-8 encoding
        // of that string, so bytes 0x80 and above enter the digest as two bytes each, while equal
        // files still give equal hashes.
        final String fileContent = new String(file.getBytes(), Charsets.ISO_8859_1);
        final String arquivoImportacaoHash256 = DigestUtils.sha256Hex(fileContent);
        // The EloArquivo records the authenticated user's id, while the image row records the user
        // name.
        final UUID usuario = SecurityUtils.getUserId();
        return this.eloArquivoRepository.save(EloArquivo.from(file, arquivoImportacaoHash256, usuario, arquivo));
    }

    // Tenants flagged for the new S3 storage use the "novo" client
    private ArquivoClient resolveArquivoClient() {
        return TenantUtils.usesNovoS3() ? arquivoClientNovo : arquivoClient;
    }
}
