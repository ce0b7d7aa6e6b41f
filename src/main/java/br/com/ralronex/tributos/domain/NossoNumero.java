/*
 * Contract for barcode-layout generators. Each implementation's gerar turns a Bloqueto into a
 * CodigoBarrasDTO, and the default getNovoBoleto builds a Stella Boleto from which bank fields can
 * be read. The nosso número string comes from the implementation, and getNovoBoleto only copies it
 * into the beneficiário.
 */
package br.com.ralronex.tributos.domain;

import br.com.caelum.stella.boleto.Banco;
import br.com.caelum.stella.boleto.Beneficiario;
import br.com.caelum.stella.boleto.Boleto;
import br.com.caelum.stella.boleto.Datas;
import br.com.caelum.stella.boleto.Pagador;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;

/**
 * Generates the nosso número, barcode and linha digitável of a boleto for one barcode layout.
 */
public interface NossoNumero {

    CodigoBarrasDTO gerar(Bloqueto boleto);

    /**
     * A bank boleto of the given bank with this boleto's dates, value and convênio data, from which
     * the bank's barcode and linha digitável can be read.
     */
    default Boleto getNovoBoleto(Bloqueto boleto, Banco banco, String nossoNumero) {
        // Needs the boleto's model and its convênio to be set, since a null anywhere in that chain
        // throws NullPointerException before anything is built.
        Convenio convenio = boleto.getModeloBloqueto().getConvenio();
        Beneficiario beneficiario = Beneficiario.novoBeneficiario()
                .comNumeroConvenio(convenio.getNumeroConvenio())
                .comCarteira(convenio.getCarteira())
                .comNossoNumero(nossoNumero);
        // Stella's Datas takes day, month and year as separate ints, so each LocalDate is split.
        // The pagador is left empty, and the value comes from calculaValorBoleto on every call.
        return Boleto.novoBoleto()
                .comBanco(banco)
                .comDatas(Datas.novasDatas()
                        .comDocumento(boleto.getDataEmissao().getDayOfMonth(), boleto.getDataEmissao().getMonthValue(),
                                boleto.getDataEmissao().getYear())
                        .comVencimento(boleto.getDataVencimento().getDayOfMonth(), boleto.getDataVencimento().getMonthValue(),
                                boleto.getDataVencimento().getYear()))
                .comBeneficiario(beneficiario)
                .comPagador(Pagador.novoPagador())
                .comValorBoleto(boleto.calculaValorBoleto());
    }
}
