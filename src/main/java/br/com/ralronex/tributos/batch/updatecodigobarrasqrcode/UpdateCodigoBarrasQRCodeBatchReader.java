/*
 * Fetches the ids of unpaid Itaú boletos that have a PIX txid on the first read. Each later read
 * then loads boletos one at a time through BloquetoService until one comes back non-null. Because
 * the reader is step scoped, every step execution builds a new reader and lists the boletos again.
 */
package br.com.ralronex.tributos.batch.updatecodigobarrasqrcode;

import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.CodigoBarrasQrCodePixItauDTO;
import br.com.ralronex.tributos.repository.BoletoRepository;
import br.com.ralronex.tributos.service.BloquetoService;

import java.util.Iterator;
import java.util.Objects;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemReader;
import org.springframework.stereotype.Component;

/**
 * The unpaid Itaú boletos with a PIX charge and a barcode, listed when the step opens and each
 * read as the single-boleto endpoint reads it.
 */
@Component
@StepScope
public class UpdateCodigoBarrasQRCodeBatchReader implements ItemReader<CodigoBarrasQrCodePixItauDTO> {

    private final BoletoRepository boletoRepository;

    private final BloquetoService bloquetoService;

    /**
     * Null until the first read() call. After that it is the cursor over the id list, which is
     * fetched only once per step execution.
     */
    private Iterator<Long> boletos;

    public UpdateCodigoBarrasQRCodeBatchReader(BoletoRepository boletoRepository, BloquetoService bloquetoService) {
        this.boletoRepository = boletoRepository;
        this.bloquetoService = bloquetoService;
    }

    @Override
    public CodigoBarrasQrCodePixItauDTO read() {
        if (Objects.isNull(boletos)) {
            boletos = boletoRepository.findIdsByPagoAndBancoComTxidPix(Boolean.FALSE, Banco.CODIGO_BANCO_ITAU).iterator();
        }
        // Ids whose lookup returns null are passed over inside this loop, so one read may consume
        // several ids before returning a boleto.
        while (boletos.hasNext()) {
            // A boleto paid since the list was made is left out.
            CodigoBarrasQrCodePixItauDTO boleto = bloquetoService.findBloquetoNaoPagoAndcnab750arquivodetalhe(boletos.next());
            if (Objects.nonNull(boleto)) {
                return boleto;
            }
        }
        // Returning null tells the step that the input is exhausted, which ends the step.
        return null;
    }
}
